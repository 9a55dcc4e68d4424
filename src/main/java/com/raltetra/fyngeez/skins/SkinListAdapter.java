/*
 * Backs the skin picker list. Each row shows a skin's name, a preview image, a selected marker and
 * optional edit and delete buttons. Online screenshots and generated previews are loaded with
 * Picasso, external skins use their own drawable, and dynamic skins use one of two bundled images.
 * A missing generated preview is requested through SkinHandler and PreviewManager, and the row is
 * rebound when PreviewManager calls refreshOnUiThread. selectedPosition marks the single
 * highlighted row and shifts as rows are removed. Deleting a row also deletes the skin's preview,
 * its .skn file when editable, its background image when no other listed skin uses it, and its
 * thumbnail.
 */
package com.raltetra.fyngeez.skins;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raltetra.fyngeez.FynGeezApp;
import com.raltetra.fyngeez.R;
import com.raltetra.fyngeez.resnames.ResourceNames;
import com.raltetra.fyngeez.ui.ResizableKeyboardView;
import com.raltetra.fyngeez.ui.Skin;
import com.raltetra.fyngeez.ui.SkinManager;
import com.raltetra.fyngeez.utils.WeakHandler;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SkinListAdapter extends RecyclerView.Adapter<SkinListAdapter.SkinViewHolder> {
    /**
     * Created in the constructor on that thread's looper, so its messages are handled on that same
     * thread.
     */
    private SkinHandler handler;
    private Activity activity=null;
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;
    /**
     * Null until setSkins; getItemCount then reports zero rows.
     */
    private List<Skin> skins;

    public interface SkinActionListener {
        void onSkinSelected(Skin skin);

        void onEdit(int position);
    }

    private final SkinActionListener listener;

    private ResizableKeyboardView keyboardView;


    public SkinListAdapter(Activity activity, SkinActionListener listener) {
        super();
        handler = new SkinHandler(this);
        this.activity = activity;
        this.listener = listener;
        // mkdir creates only the last directory, so the parent of skinThumbsDir must already
        // exist.
        if (!FynGeezApp.skinThumbsDir.exists()) {
            FynGeezApp.skinThumbsDir.mkdir();
        }
    }

    public static void deleteThumbnail(Skin skin) {

        // A thumbnail is stored under the skin's gid inside skinThumbsDir.
        File thumbnail = new File(FynGeezApp.skinThumbsDir, skin.gid());
        if (thumbnail.exists()) {
            thumbnail.delete();
        }
    }

    private void removeSkin(int pos) {
        // getSkinAt returns null for any position outside the list, including -1, so such a call
        // removes nothing.
        Skin sk = skins != null ? getSkinAt(pos) : null;
        if (sk != null) {
            File preview = sk.previewFile();
            if (preview.exists()) {
                preview.delete();
            }
            if (sk.isSkinEditable()) {
                // Editable skins live at filesDir/skins/<name>.skn.
                File skinFile = new File(FynGeezApp.getInstance().getFilesDir(), "skins" + File.separator + sk.name + ".skn");
                if (skinFile.exists()) {
                    skinFile.delete();
                }
            }
            // The background image is shared by path: deletion goes ahead only if no skin in
            // SkinManager's fresh list has an equal backgroundImagePath.
            ArrayList<Skin> skins = SkinManager.getInstance(FynGeezApp.getInstance()).buildSkinList();
            Iterator iterator = skins.iterator();
            boolean referenced = false;
            while (iterator.hasNext()) {
                Skin skin = (Skin) iterator.next();
                if (skin.backgroundImagePath.equals(sk.backgroundImagePath)) {
                    referenced = true;
                    break;
                }
            }
            // An empty path would resolve to the skins directory itself, so it is never passed to
            // delete.
            if (!referenced && !TextUtils.isEmpty(sk.backgroundImagePath)) {
                File file = new File(FynGeezApp.getInstance().getFilesDir(), "skins" + File.separator + sk.backgroundImagePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            // This keeps the highlight on the same skin. With row 5 selected, removing row 2 moves
            // the selection to 4, removing row 5 clears it to -1, and removing row 7 leaves it at
            // 5.
            if (this.selectedPosition > pos) {
                this.selectedPosition--;
            } else if (this.selectedPosition == pos) {
                this.selectedPosition = -1;
            }
            deleteThumbnail(sk);
            // The list given to setSkins must be mutable. Removing the entry before
            // notifyItemRemoved keeps the count consistent for the animation.
            this.skins.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    private void onEditRequested(int pos) {
        if (listener != null) {
            listener.onEdit(pos);
        }
    }

    /**
     * Reached from SkinHandler when a bound row has no preview file yet.
     */
    private void loadPreview(int pos) {
        Skin sk = getSkinAt(pos);
        if (sk == null) {
            return;
        }
        PreviewManager.getInstance().requestPreview(sk, sk.previewFile(), pos);
    }

    /**
     * Rebinds the row, and with it the selection marker and the preview lookup.
     */
    private void refreshItem(int pos) {
        notifyItemChanged(pos);
    }

    /**
     * After this the adapter holds no activity, so online previews are no longer loaded in bind.
     */
    public void release() {
        activity = null;
        if (keyboardView != null) {
            keyboardView.clearKeyboard();
            keyboardView = null;
        }
    }

    public Skin getSkinAt(int pos) {
        Skin sk = null;
        try {
            // The bounds are checked before get, so a null list or any position outside 0..size-1
            // yields null.
            sk = skins != null && pos < skins.size() && pos >= 0 ? skins.get(pos) : null;
        } catch (ArrayIndexOutOfBoundsException oobe) {
        }
        return sk;
    }

    /**
     * Message 1837 asks for a preview load. Message 837 first refreshes the row and then, through
     * the fall-through, also loads the preview. arg1 carries the adapter position in both.
     */
    static class SkinHandler extends WeakHandler<SkinListAdapter> {
        public SkinHandler(SkinListAdapter object) {
            super(object, Looper.myLooper());
        }

        public void postPreview(int pos) {
            // postPreview only ever sends 1837.
            sendMessage(obtainMessage(1837, pos, 0));
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 837:
                    getOwner().refreshItem(msg.arg1);
                    // falls through so the preview is requested as well
                case 1837:
                    getOwner().loadPreview(msg.arg1);
                    break;
            }
        }

    }

    /**
     * skin is not used. Posting through runOnUiThread lets callers on any thread, such as the
     * executor, ask for a row refresh.
     */
    void refreshOnUiThread(Skin skin, int position) {
        activity.runOnUiThread(() -> refreshItem(position));
    }

    @Override
    public void onBindViewHolder(@NonNull SkinViewHolder holder, int position) {
        // A null skin leaves the row's previous content in place, because bind returns at once.
        holder.bind(getSkinAt(position));
    }

    @NonNull
    @Override
    public SkinViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kb_for_theme_pref_adapter, parent, false);
        return new SkinViewHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull SkinViewHolder holder) {
        // The image, background and click listeners are cleared so a reused row does not show or
        // act on the skin it held before.
        holder.preview.setImageResource(0);
        ImageView imgView = holder.preview;
        if (imgView != null) {
            imgView.setBackgroundResource(0);
        }
        if (holder.editButton != null) {
            holder.editButton.setOnClickListener(null);
        }

        if (holder.deleteButton != null) {
            holder.deleteButton.setOnClickListener(null);
        }

        if (holder.deleteButton != null) {
            holder.deleteButton.setOnClickListener(null);
        }
        super.onViewRecycled(holder);
    }

    class SkinViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView preview;
        FloatingActionButton selectedFab;
        View loading;
        TextView title;
        TextView proTag;
        View deleteButton;
        View editButton;
        View buttonContainer;

        public SkinViewHolder(View view) {
            super(view);
            this.preview = view.findViewById(R.id.kb_view);
            this.selectedFab = view.findViewById(R.id.selected_fab);
            this.loading = view.findViewById(R.id.loading);
            this.title = view.findViewById(R.id.title_tv);
            this.proTag = view.findViewById(R.id.pro_tv);
            this.deleteButton = view.findViewById(R.id.delete_btn);
            this.buttonContainer = view.findViewById(R.id.buttonContainer);
            this.editButton = view.findViewById(R.id.edit_btn);
        }

        void bind(Skin skin) {
            if (skin == null) {
                return;
            }
            title.setText(skin.name);
            // Only the row whose position equals selectedPosition shows the marker; rebinding any
            // other row hides it.
            if (selectedPosition == getPosition()) {
                selectedFab.show();
            } else {
                selectedFab.hide();
            }
            deleteButton.setOnClickListener(this);
            editButton.setOnClickListener(this);
            preview.setOnClickListener(this);
            // The gid is stored under the view's own id as the tag key.
            preview.setTag(preview.getId(), skin.gid());
            // The spinner is hidden by default and shown only while a generated preview is still
            // missing.
            loading.setVisibility(View.GONE);
            if (skin.online) {
                if (activity != null) {
                    Picasso.get().load(skin.screenShotUrl).into(preview);
                }
            } else if (skin.external) {
                preview.setImageDrawable(skin.getDrawable(ResourceNames.previewImage));
            } else if (skin.isDynamic) {
                Picasso.get().load(skin.dynamicThemeType == 0 ? R.drawable.adaptive_one : R.drawable.adaptive_two).into(preview);
            } else if (!skin.previewFile().getAbsoluteFile().exists()) {
                // Asks for a render. Once PreviewManager reports the preview ready,
                // refreshOnUiThread rebinds the row, and if the file now exists the last branch
                // loads it.
                handler.postPreview(getLayoutPosition());
                loading.setVisibility(View.VISIBLE);
            } else {
                Picasso.get().load(skin.previewFile()).into(preview);
            }
            if (skin.online) {
                proTag.setVisibility(View.VISIBLE);
                // Installed online skins show "RATE" on green; the rest show " Download " on
                // orange.
                proTag.setText(skin.installed ? "RATE" : " Download ");
                proTag.setBackgroundResource(skin.installed ? R.color.md_green_400 : R.color.md_orange_600);
            } else {
                proTag.setVisibility(View.GONE);
            }
            if (skin.skinDeletable) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
            if (skin.skinEditable) {
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.GONE);
            }
            // The container is hidden only when both buttons are hidden.
            if (skin.skinEditable || skin.skinDeletable) {
                buttonContainer.setVisibility(View.VISIBLE);
            } else {
                buttonContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.delete_btn:
                    // getAdapterPosition can be -1 while the row is in flux. removeSkin then finds
                    // no skin and does nothing.
                    removeSkin(getAdapterPosition());
                    break;
                case R.id.edit_btn:
                    onEditRequested(getAdapterPosition());
                    break;
                case R.id.kb_view:
                    Skin sk = getSkinAt(getAdapterPosition());
                    if (sk == null) {
                        break;
                    }
                    // The highlight moves only when a listener is set and the skin is not online.
                    // Online skins are reported to the listener but leave the current selection
                    // unchanged.
                    if (listener != null) {
                        listener.onSkinSelected(sk);
                        if (!sk.online) {
                            select(getAdapterPosition());
                        }
                    }
                    break;
            }
        }
    }


    public void setSkins(List<Skin> skins) {
        this.skins = skins;
        notifyDataSetChanged();
    }

    /**
     * Rebinds both the old and the new row. For example, with row 2 selected, select(5) refreshes
     * rows 2 and 5, hiding the marker on 2 and showing it on 5. Selecting the current row again
     * only refreshes that row.
     */
    public void select(int pos) {
        if (selectedPosition != pos) {
            int oldSelectedPosition = selectedPosition;
            selectedPosition = pos;
            notifyItemChanged(oldSelectedPosition);
            notifyItemChanged(selectedPosition);
        } else {
            refreshOnUiThread(null, pos);
        }
    }


    /**
     * Matches by gid. Selects and returns the first match, or null.
     */
    public Skin selectByGid(String gid) {
        if (skins == null || gid == null) {
            return null;
        }
        for (int i = 0; i < skins.size(); i++) {
            // Checks rows in list order, so the first match wins. For gids a, b, c,
            // selectByGid("b") selects row 1 and returns that skin.
            if (getSkinAt(i).gid().equals(gid)) {
                select(i);
                return getSkinAt(i);
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return skins != null ? skins.size() : 0;
    }
}
