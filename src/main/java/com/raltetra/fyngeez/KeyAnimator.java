package com.raltetra.fyngeez;

/**
 * Moves a value towards a target and derives an alpha from the progress.
 */
 public class KeyAnimator {
     public int target;
     public int initial;
     int current, alpha;
     boolean frozen = false;
     public void animate(float a, int initial, int start){
         // Moves a fraction a of the remaining distance: current 0, target 100, a 0.5 gives 50.
         current += a*(target-current);
         // Alpha runs from 50 at a=0 to 250 at a=1.
         if (!frozen) alpha = (int)(50+200*a);
     }
 }
