/*
 * Abstract, raw-typed RecyclerView adapter that declares no members of its own.
 */
package com.raltetra.fyngeez.skins;

import androidx.recyclerview.widget.RecyclerView;

public abstract class PlaceholderAdapter extends RecyclerView.Adapter {
}
