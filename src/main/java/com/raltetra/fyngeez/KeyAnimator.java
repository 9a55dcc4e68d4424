package com.raltetra.fyngeez;

/**
 * Moves a value towards a target and derives an alpha from the progress.
 */
 public class KeyAnimator {
     public int target;
     public int initial;
     int current, alpha;
     boolean frozen = false;
     public void animate(float progress, int index, int count){
         // Moves a fraction progress of the remaining distance: current 0, target 100, progress 0.5 gives 50.
         current += progress*(target-current);
         // Alpha runs from 50 at progress 0 to 250 at progress 1.
         if (!frozen) alpha = (int)(50+200*progress);
     }
 }
