/*
 * Adds a just-saved skin to SkinManager's list: the rebuild usually finds it on disk, and only
 * when it does not is the object inserted by hand.
 */
package com.raltetra.fyngeez.data;

import com.raltetra.fyngeez.FynGeezApp;
import com.raltetra.fyngeez.ui.Skin;
import com.raltetra.fyngeez.ui.SkinManager;

import java.util.List;

/**
 * Makes skins saved by the theme editor visible to the skin lists and to gid look-ups right away,
 * without waiting for the next list build.
 */
public final class SkinStore {

    private SkinStore() {
    }

    /**
     * Rebuilds SkinManager's list, which reads files/skins again, so a skin whose .skn file was
     * just written joins the list with the same settings every user skin gets. If the list still
     * has no skin with this skin's gid (its file could not be written), the object itself is put
     * where the user skins go, after the adaptive ones, until the next rebuild.
     */
    public static void addSkin(Skin skin) {
        if (skin == null) {
            return;
        }
        SkinManager manager = SkinManager.getInstance(FynGeezApp.getInstance());
        // The rebuild reads files/skins again, so a skin already written to disk shows up here.
        List<Skin> skins = manager.buildSkinList();
        String gid = Skin.getGid(skin);
        for (Skin s : skins) {
            // A gid match means the rebuild already picked the skin up, so nothing is inserted.
            if (s != null && gid.equals(s.gid())) {
                return;
            }
        }
        int index = 0;
        // Dynamic skins lead the list; index stops at the first non-dynamic one, e.g. two dynamic
        // skins give index 2.
        while (index < skins.size() && skins.get(index).isDynamic) {
            index++;
        }
        // The cached gid may predate a rename; look-ups must find the skin under its current name.
        skin.reGid();
        skins.add(index, skin);
    }
}
