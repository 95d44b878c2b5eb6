/*
 * Saves a chosen sort configuration to a preferences file for the panel, then starts a SORT task
 * on that panel's tab. The stored keys are "num", a field ordinal and ascending flag per key
 * ("f0"/"a0", "f1"/"a1", …) and "mix".
 */
package it.medieval.dualfm_xt;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Callback sort.
 */
final class SortCallback2 implements SortCallback {
    final AMain parent;

    private final BaseFileBrowser panel;

    private final int tab;

    /**
     * Costruttore.
     * 
     * @param parent
     *            activity principale
     * @param pan
     *            (P, S) pannello chiamante
     * @param index
     *            indice tab
     */
    SortCallback2(final AMain parent, final BaseFileBrowser pan, final int index) {
        super();

        // setta parametri
        this.parent = parent;
        this.panel = pan;
        this.tab = index;
    }

    @Override
    public final void onSortChosen(final SortConfig result) {
        String name;

        // A null result saves nothing and starts no task.
        if (result != null) {
            // determina nome
            if (this.panel == this.parent.localPane) {
                // Only the parent's localPane uses "sort_local"; every other panel shares
                // "sort_remote".
                name = "sort_local";
            } else {
                name = "sort_remote";
            }

            // salva configurazione ordinamento
            if ((this.parent != null) && (result != null)) {
                // apre file impostazioni
                final SharedPreferences.Editor editor =
                        this.parent.getSharedPreferences(name, Context.MODE_PRIVATE).edit();

                // svuota file correntemente
                editor.clear();

                // estrae informazioni
                final SortKey[] list = result.getSortKeys();
                final boolean mixed = result.isMixed();

                // memorizza numero elementi
                editor.putInt("num", (list != null ? list.length : 0));

                // scrive campi
                if (list != null) {
                    // idx advances only for non-null keys, so skipped entries leave no gap. For
                    // example, [name asc, null, size desc] writes f0/a0 for name and f1/a1 for
                    // size.
                    int idx = 0;
                    for (final SortKey k : list) {
                        if (k != null) {
                            // The field is stored by enum ordinal, so reading it back depends on
                            // the same constant order.
                            editor.putInt("f" + Integer.toString(idx), k.field.ordinal());
                            editor.putBoolean("a" + Integer.toString(idx), k.ascending);
                            ++idx;
                        }
                    }
                }

                // memorizza flag mix
                editor.putBoolean("mix", mixed);

                // salva dati
                editor.commit();
            }

            // applica ordinamento
            this.parent.startTask(this.tab, FileAction.SORT, result, null);
        }
    }
}
