package it.medieval.dualfm_xt;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Parcelable;

import it.medieval.library.extract.ArchiveExtractor;
import it.medieval.library.extract.CopyTask;
import it.medieval.library.extract.CrcVerifier;
import it.medieval.library.extract.ProgressListener;
import it.medieval.library.extract.ScanTask;
import it.medieval.library.extract.Snapshot;
import it.medieval.library.extract.Task;
import it.medieval.library.vfs.FileEntry;
import it.medieval.library.vfs.FolderListing;
import it.medieval.library.vfs.Path;
import it.medieval.library.vfs.archive.ArchiveFileSystem;
import it.medieval.library.vfs.archive.ArchiveType;
import it.medieval.library.search.SearchFileSystem;

/**
 * WORKER TASK:
 * controller richieste asincrone.
 */
@SuppressWarnings("rawtypes")
public final class ActionTask
        extends AsyncTask<Object, Snapshot, Object> implements
        DialogInterface.OnClickListener, CancellableInputCallback, ProgressListener {
    /**
     * Built on first use by getOrdinalMap. It maps a FileAction ordinal to the case number shared
     * by onPreExecute, execute and onPostExecute.
     */
    private static int[] ordinalMap;

    private final FileAction action;

    private String statusText;

    /**
     * The type depends on the action. TRANSFER, PASTE, TEMPORARY, INFO and DELETE take a Task,
     * SEARCH a ScanTask, T_ARCHIVE a CrcVerifier and N_ARCHIVE an ArchiveExtractor. ENTER uses
     * toString() as the folder name. GOTO takes a FileEntry. HOME, BOOKMARK and CREATEPATH take a
     * String. RENAME takes {FileEntry, new name}, SORT a SortConfig, STREAMING a StreamHandle,
     * O_ARCHIVE {FileEntry, ArchiveType} and E_ARCHIVE {FileEntry, ArchiveType, CopyTask, Boolean
     * reload}.
     */
    private final Object data;

    private final ResultListener callback;

    /**
     * otherPanel may be null. When set, it is reloaded after the action and notified in
     * onPostExecute.
     */
    private final BaseFileBrowser panel, otherPanel;

    private final Context context;

    private final int panelIndex;

    /**
     * Set only by archive open and extract. While it is non-null, a null snapshot opens the
     * password box and progress snapshots are not forwarded to progressDialog.
     */
    private ArchiveFileSystem archiveSession;

    /**
     * Set by onInputCancelled and cleared by onTextEntered. It ends the password prompt loop.
     */
    private boolean aborted;

    /**
     * Set only when the negative button cancels a Task. It is read by the extract prompt loop and
     * by the result toasts.
     */
    private boolean cancelled;

    private BaseProgressDialog progressDialog;

    /**
     * Written on the worker thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground has returned.
     */
    private Throwable error;

    /**
     * Costruttore.
     * 
     * @param context
     *            contesto Android
     * @param panel
     *            panello chiamante
     * @param action
     *            azione richiesta
     * @param data
     *            parametri azione
     * @param callback
     *            interfaccia callback
     * @param index
     *            (P, S) indice pannello modificato
     * @param otherPanel
     *            (P, B) altro pannello coinvolto
     */
    public ActionTask(
            final Context context,
            final BaseFileBrowser panel,
            final FileAction action,
            final Object data,
            final ResultListener callback,
            final int index,
            final
            BaseFileBrowser otherPanel) {
        super();

        // setta parametri
        this.context = context;
        this.panel = panel;
        this.action = action;
        this.data = data;
        this.callback = callback;
        this.panelIndex = index;
        this.otherPanel = otherPanel;

        // inizializza wake lock
        WakeLockManager.init(this.context);
    }

    /**
     * Aggiorna status da risorsa.
     * 
     * @param txt
     *            status
     */
    private final void setStatus(final int txt) {
        // aggiorna status
        updateStatus(AppResources.getString(txt), true);
    }

    /**
     * Svuota history e seleziona entry.
     * 
     * @param entry
     *            entry selezionata
     */
    private final void resetLocation(final FileEntry entry) {
        // svuota history
        this.panel.history.clear();

        // ripristina selezione
        if (entry != null) {
            selectEntry(entry.getName());
        }
    }

    /**
     * Aggiorna status e notifica callback.
     * 
     * @param txt
     *            status
     * @param started
     *            stato operazione
     */
    private final void updateStatus(final String txt, final boolean started) {
        // getStatusText reads this from another thread, so it is written under the same lock.
        synchronized (this) {
            // aggiorna status
            this.statusText = txt;
        }

        // notifica a pannello e tasto
        if (this.callback != null) {
            if (this.panel != null) {
                // A null status marks the task as idle, and the callback then gets the location's
                // display name.
                this.callback.onResult(
                        this.panelIndex,
                        (this.statusText != null ? this.statusText : this.panel.location.getDisplayName()),
                        started);
            }
        }
    }

    /**
     * Seleziona entry per nome.
     * 
     * @param name
     *            nome entry
     */
    private final void selectEntry(final String name) {
        int idx;

        // esegue check riferimento
        if (name != null) {
            // cerca posizione entry
            idx = this.panel.adapter.indexOf(name);
            // A name missing from the adapter leaves the selection as it is.
            if (idx != -1) {
                // seleziona entry
                this.panel.fileView.setPreciseSelection(idx);
            }
        }
    }

    /**
     * Esegue azione e poi termina.
     * 
     * @return null
     */
    private Void execute() {
        // Runs on the worker thread. The wake lock is held for the whole action and released in
        // finally, even on error. Any Throwable from the action is stored for onPostExecute and
        // skips the state save.
        FolderListing lst;

        // inizializza
        lst = null;
        this.error = null;
        try {
            try {
                // accende wake lock
                WakeLockManager.acquire();

                // Clearing cached entries is best-effort; a failure here must not stop the action.
                try {
                    // svuota cache file entry
                    this.panel.thumbnailCache.cancel();
                    if (this.otherPanel != null) {
                        this.otherPanel.thumbnailCache.cancel();
                    }
                } catch (Throwable ee) {
                }

                // determina azione
                switch (getOrdinalMap()[this.action.ordinal()]) {
                    // transfer / temporary / info / verifica integrità archivio
                    case 1:
                    // The case numbers come from getOrdinalMap and must match those in
                    // onPreExecute and onPostExecute.
                    case 14:
                    case 16:
                    case 19:
                        // attiva callback correttamente
                        ((Task) this.data).run(this);
                        break;

                    // paste / delete
                    case 2:
                    case 9:
                        // attiva callback correttamente
                        ((Task) this.data).run(this);

                        // ricarica directory corrente
                        this.panel.location.reload();
                        this.panel.adapter.refresh();
                        break;

                    // refresh
                    case 3:
                        // ricarica directory corrente
                        this.panel.location.reload();
                        this.panel.adapter.refresh();
                        break;

                    // enter
                    case 4:
                        // entra nella directory indicata
                        this.panel.location.enter(this.data.toString());
                        this.panel.adapter.refresh();
                        break;

                    // back
                    case 5:
                        // risale direcotry corrente
                        this.panel.location.goUp();
                        this.panel.adapter.refresh();
                        break;

                    // goto
                    case 6:
                        // cambia directory a quella della entry
                        this.panel.location.setPath(((FileEntry) this.data).getPath().path);
                        // Moves to the entry's folder; the entry itself is selected later by
                        // resetLocation.
                        this.panel.adapter.refresh();
                        break;

                    // home / bookmark
                    case 7:
                    case 8:
                        // cambia directory a quella indicata
                        this.panel.location.setPath((String) this.data);
                        this.panel.adapter.refresh();
                        break;

                    // createpath
                    case 10:
                        // crea cartella, ricarica directory corrente
                        this.panel.location.getFileSystem()
                                .createFolder(this.panel.location.getPath(), (String) this.data);
                        // Reload before selectByName so the new folder is already in the listing.
                        this.panel.location.reload();
                        
                        // seleziona nuova entry
                        this.panel.adapter.selectByName((String) this.data);
                        break;

                    // rename
                    case 11:
                        // rinomina entry, ricarica directory corrente
                        this.panel.location.getFileSystem()
                            .rename(((FileEntry) ((Object[]) this.data)[0]).getPath(),
                                ((FileEntry) ((Object[]) this.data)[0]).getName(),
                                (String) ((Object[]) this.data)[1]);
                        this.panel.location.reload();
                        
                        // seleziona nuova entry
                        this.panel.adapter.selectByName((String) ((Object[]) this.data)[1]);
                        break;

                    // scansione
                    case 12:
                        // attiva callback correttamente
                        ((Task) this.data).run(this);

                        // ottiene snapshot scansione
                        lst = ((ScanTask) this.data).snapshot();

                        // imposta elementi
                        if (lst != null) {
                            // A null or empty scan leaves the location unchanged. onPostExecute
                            // then pops the history pushed in onPreExecute.
                            if (!lst.isEmpty()) {
                                // cambia attributi listing
                                this.panel.location.enter(new SearchFileSystem(lst));

                                // ricarica directory corrente
                                this.panel.location.reload();
                                this.panel.adapter.refresh();
                            }
                        }
                        break;

                    // sort
                    case 13:
                        // ordina snapshot
                        this.panel.adapter.applySort((SortConfig) this.data);
                        this.panel.adapter.refresh();
                        break;

                    // streaming view
                    case 15:
                        // attiva streaming
                        if (((StreamHandle) this.data).open()) {
                            // attende chiusura
                            ((StreamHandle) this.data).awaitClosed();
                        }
                        break;

                    // open archivio compresso
                    case 17:
                        // apre sessione archivio
                        this.archiveSession = new ArchiveFileSystem(((FileEntry) ((Object[]) this.data)[0]),
                                (ArchiveType) ((Object[]) this.data)[1]);
                        // The location enters the archive before any password is asked. On abort
                        // the listing stays and only the password is cleared.
                        this.panel.location.enter(this.archiveSession);
    
                        // aggiorna listing del chiamante
                        this.panel.location.reload();
                        this.panel.adapter.refresh();
                        
                        // controlla password
                        if (this.archiveSession.isEncrypted()) {
                            // richiede password fino a password valida o annullamento
                            do {
                                // The lock is held from publishProgress until wait() releases it,
                                // and the answer notifies under the same lock, so it cannot arrive
                                // before the worker waits. The prompt repeats until
                                // isPasswordAccepted accepts the password or the user cancels.
                                synchronized (this) {
                                    // richiede password
                                    publishProgress((Snapshot) null);
                                    wait();
                                }
                            } while (!this.aborted && !this.archiveSession.isPasswordAccepted(
                                this.archiveSession.getPassword()));
                        }
                        
                        // annulla
                        if (this.aborted) {
                            // After an abort the session stays open with no password.
                            this.archiveSession.setPassword(null);
                        }
                        break;

                    // nuovo archivio compresso
                    case 18:
                        // attiva callback correttamente
                        final boolean archived = ((ArchiveExtractor) this.data).run(this);
                        
                        // ricarica directory corrente
                        this.panel.location.reload();

                        // seleziona elemento appena creato
                        this.panel.adapter.selectByName(((ArchiveExtractor) this.data).snapshot());

                        // what was left out of the archive is shown as an error
                        if (!archived && !this.cancelled) {
                            throw new Exception(AppResources.getString(R.string.worker_compress_message_err));
                        }
                        break;
                        
                    // estrazione da archivio compresso
                    case 20:
                        // apre sessione archivio
                        this.archiveSession = new ArchiveFileSystem(((FileEntry) ((Object[]) this.data)[0]),
                                (ArchiveType) ((Object[]) this.data)[1]);
                        
                        // controlla password
                        if (this.archiveSession.isEncrypted()) {
                            // richiede password fino a password valida o annullamento
                            do {
                                // Same handshake as archive open. The loop also stops once the
                                // transfer dialog has cancelled the task.
                                synchronized (this) {
                                    // richiede password
                                    publishProgress((Snapshot) null);
    
                                    // attende
                                    wait();
                                }
                            } while (!this.aborted && !this.cancelled &&
                                !this.archiveSession.isPasswordAccepted(this.archiveSession.getPassword()));
                        }
                        
                        // esegue solo se non annullato
                        if (!this.aborted && !this.cancelled) {
                            // recupera listing interno archivio compresso
                            lst = this.archiveSession.list((Path) null);
                            // Once the session is cleared, later snapshots go to the transfer
                            // dialog and a null snapshot no longer opens a password box.
                            this.archiveSession = null;
                            
                            // imposta listing archivio compresso
                            ((CopyTask) ((Object[]) this.data)[2]).setListing(lst);
    
                            // attiva callback correttamente
                            ((CopyTask) ((Object[]) this.data)[2]).run(this);
    
                            // ricarica directory corrente
                            if ((Boolean) ((Object[]) this.data)[3]) {
                                // Element 3 must be a non-null Boolean; unboxing null throws and
                                // the action ends with an error.
                                this.panel.location.reload();
                                this.panel.adapter.refresh();
                            }
                        }
                        break;

                    // nessuna operazione
                    default:
                        break;
                }

                // sincronizza altro pannello
                if (this.otherPanel != null) {
                    // ricarica directory chiamante
                    this.otherPanel.location.reload();
                    this.otherPanel.adapter.refresh();
                }

            } catch (Throwable ee) {
                // aggiorna errore
                this.error = ee;
                // Returning here skips the state save; finally still releases the wake lock.
                return null;
            }

            // Saving the selection state is best-effort, and failures are ignored.
            try {
                // salva stato correntemente selezionato
                if (this.panel.fileView.isRequireThumbnail()) {
                    this.panel.thumbnailCache.setItems(this.panel.adapter.getState());
                }

                if (this.otherPanel != null) {
                    if (this.otherPanel.fileView.isRequireThumbnail()) {
                        this.otherPanel.thumbnailCache.setItems(this.otherPanel.adapter.getState());
                    }
                }
            } catch (Throwable ee) {
            }
        } finally {
            // spegne wake lock
            WakeLockManager.release();
        }

        // tutto ok
        return null;
    }

    /**
     * Esegue push history.
     */
    private final void pushHistory() {
        // The saved view state is popped by back, by a failed enter, by an empty search, or when
        // opening an archive fails.
        this.panel.history.push(this.panel.fileView.saveState());
    }

    /**
     * Chiude eventuale subtask.
     */
    private final void dismissProgressDialog() {
        // Not closed after a cancel request that came through this dialog's negative button.
        // Errors while closing are ignored.
        if (!this.cancelled) {
            try {
                this.progressDialog.dismiss();
            } catch (Throwable ee) {
            }
        }
    }

    /**
     * Mappa ordinale azione su indice switch.
     * 
     * @return ordinal map
     */
    private static int[] getOrdinalMap() {
        // Each entry is guarded by NoSuchFieldError, so a missing constant keeps slot value 0. Any
        // action left at 0 hits the default branch of every switch. For example, TRANSFER maps to
        // 1 and E_ARCHIVE to 20.
        if (ordinalMap == null) {
            final int[] a = new int[FileAction.values().length];
            try {
                a[FileAction.BACK.ordinal()] = 5;
            } catch (NoSuchFieldError e) {
            }
            try {
                a[FileAction.BOOKMARK.ordinal()] = 8;
            } catch (NoSuchFieldError e) {
            }
            try {
                a[FileAction.CREATEPATH.ordinal()] = 10;
            } catch (NoSuchFieldError e) {
            }
            try {
                a[FileAction.DELETE.ordinal()] = 9;
            } catch (NoSuchFieldError e) {
            }
            try {
                a[FileAction.ENTER.ordinal()] = 4;
            } catch (NoSuchFieldError e) {
            }
            try {
                a[FileAction.E_ARCHIVE.ordinal()] = 20;
            } catch (NoSuchFieldError e) {
            }
            try {
                a[FileAction.GOTO.ordinal()] = 6;
            } catch (NoSuchFieldError e) {
            }
            try {
                a[FileAction.HOME.ordinal()] = 7;
            } catch (NoSuchFieldError e) {
            }
            try {
                a[FileAction.INFO.ordinal()] = 16;
            } catch (NoSuchFieldError e) {
            }
            try {
                a[FileAction.N_ARCHIVE.ordinal()] = 18;
            } catch (NoSuchFieldError e) {
            }
            try {
                a[FileAction.O_ARCHIVE.ordinal()] = 17;
            } catch (NoSuchFieldError e) {
            }
            try {
                a[FileAction.PASTE.ordinal()] = 2;
            } catch (NoSuchFieldError e) {
            }
            try {
                a[FileAction.REFRESH.ordinal()] = 3;
            } catch (NoSuchFieldError e) {
            }
            try {
                a[FileAction.RENAME.ordinal()] = 11;
            } catch (NoSuchFieldError e) {
            }
            try {
                a[FileAction.SEARCH.ordinal()] = 12;
            } catch (NoSuchFieldError e) {
            }
            try {
                a[FileAction.SORT.ordinal()] = 13;
            } catch (NoSuchFieldError e) {
            }
            try {
                a[FileAction.STREAMING.ordinal()] = 15;
            } catch (NoSuchFieldError e) {
            }
            try {
                a[FileAction.TEMPORARY.ordinal()] = 14;
            } catch (NoSuchFieldError e) {
            }
            try {
                a[FileAction.TRANSFER.ordinal()] = 1;
            } catch (NoSuchFieldError e) {
            }
            try {
                a[FileAction.T_ARCHIVE.ordinal()] = 19;
            } catch (NoSuchFieldError e) {
            }
            ordinalMap = a;
        }
        return ordinalMap;
    }

    @Override
    public final void onInputCancelled() {
        // Wakes the worker waiting for a password; the loop then sees aborted and stops asking.
        synchronized (this) {
            // annulla
            this.aborted = true;

            // rilascia eventuale dialog
            synchronized (this) {
                notify();
            }
        }
        
    }

    @Override
    public final void onProgress(final Snapshot snap) {
        // The snapshot must not be null, because onProgressUpdate treats null as a password
        // request.
        publishProgress(snap);
    }

    /**
     * The password is stored before notify so the woken loop tests the new value. Clearing aborted
     * lets a wrong password prompt again.
     */
    @Override
    public final void onTextEntered(final String txt) {
        // assegna password
        this.archiveSession.setPassword(txt);
        
        // continua operazione
        this.aborted = false;
        
        // rilascia eventuale dialog
        synchronized (this) {
            notify();
        }
    }

    /**
     * Ottiene statustext.
     * 
     * @return status text
     */
    public final synchronized String getStatusText() {
        return this.statusText;
    }

    @Override
    public final void onStatus(final Snapshot snap) {
        // esegue elaborazione
        if (this.progressDialog != null) {
            // Goes straight to progressDialog and bypasses onProgressUpdate.
            this.progressDialog.publishProgress(snap);
        }
    }

    /**
     * Controlla esecuzione.
     * 
     * @return running
     */
    public final boolean isRunning() {
        // True from execution start until onPostExecute has finished; false while pending or
        // finished.
        return (getStatus() == AsyncTask.Status.RUNNING);
    }

    @Override
    protected final Object doInBackground(final Object... params) {
        return execute();
    }

    /**
     * Only the negative button acts. A Task is cancelled and flagged, and a StreamHandle is closed
     * without setting cancelled. In an array, only the first Task element is cancelled.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int btn) {
        int i;
        
        // esegue interruzione
        if ((btn == DialogInterface.BUTTON_NEGATIVE) && (this.data != null)) {
            if (this.data instanceof Task) {
                ((Task) this.data).cancel();
                this.cancelled = true;
            } else if (this.data instanceof StreamHandle) {
                ((StreamHandle) this.data).close();
            } else if (this.data instanceof Object[]) {
                for (i = 0; i < ((Object[]) this.data).length; i++) {
                    if (((Object[]) this.data)[i] instanceof Task) {
                        ((Task) ((Object[]) this.data)[i]).cancel();
                        this.cancelled = true;
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected final void onPostExecute(final Object result) {
        FolderListing lst;
        boolean empty;
        boolean smex;
        String txt;

        // controlla errore correttamente
        if (this.error != null) {
            // A plain Exception shows only its message; other types show toString, including the
            // class name. The dialog title is the status text set in onPreExecute.
            if (this.panel != null) {
                MessageBox.showDialog(
                        this.panel.context, this.statusText,
                        (this.error.getClass() == Exception.class ? this.error.getMessage() : this.error.toString()),
                        R.drawable.mbox_error);
            }
        }

        // determina impostazioni
        smex = AppPrefs.isUiSmex();

        // determina azione
        switch (getOrdinalMap()[this.action.ordinal()]) {
            // transfer / paste
            case 1:
            case 2:
                // esecuzione ultimata
                dismissProgressDialog();

                // notifica tutti i cambiamenti
                if (this.cancelled) {
                    MessageBox.showToast(this.context, R.string.worker_transfer_title,
                            R.string.worker_transfer_message, R.drawable.mbox_warn);
                } else if (smex) {
                    MessageBox.showToast(this.context, R.string.worker_transfer_title_ok,
                            R.string.worker_transfer_message_ok, R.drawable.mbox_info);
                }

                // TRANSFER shares the toasts but does not notify the panel's adapter.
                if (this.action == FileAction.PASTE) {
                    // notifica directory corrente
                    this.panel.adapter.notifyDataSetChanged();
                }
                break;

            // refresh / sort
            case 3:
            case 13:
                // notifica directory corrente
                this.panel.adapter.notifyDataSetChanged();
                break;

            // scansione
            case 12:
                // esecuzione ultimata
                dismissProgressDialog();

                // controlla esito scansione
                lst = ((ScanTask) this.data).snapshot();
                // A null listing and an empty listing are treated alike.
                empty = false;
                if (lst == null) {
                    empty = true;
                } else if (lst.isEmpty()) {
                    empty = true;
                }

                // notifica tutti i cambiamenti
                if (this.cancelled) {
                    MessageBox.showToast(this.context, R.string.worker_search_title_ko,
                            R.string.worker_search_message_ko, R.drawable.mbox_warn);
                } else {
                    if (empty) {
                        MessageBox.showToast(this.context, R.string.worker_search_title_no,
                                R.string.worker_search_message_no, R.drawable.mbox_warn);
                    } else if (smex) {
                        MessageBox.showToast(this.context, R.string.worker_search_title_ok,
                                R.string.worker_search_message_ok, R.drawable.mbox_info);
                    }
                }

                // pulisce history
                if (empty) {
                    // Pops the history pushed in onPreExecute. Without this break, the code would
                    // fall through to the enter handling.
                    this.panel.history.pop();
                    break;
                }

                // risultati presenti: prosegue come enter

            // enter
            case 4:
                // cursore su primo elemento / notifica directory corrente
                if (this.error == null) {
                    // On error, the history entry pushed in onPreExecute for this enter or search
                    // is dropped.
                    this.panel.adapter.notifyDataSetChanged();
                    this.panel.fileView.setPreciseSelection(0);
                } else {
                    // elimina ultima history
                    this.panel.history.pop();
                }
                break;

            // back
            case 5:
                // notifica directory corrente
                this.panel.adapter.notifyDataSetChanged();

                // ripristina stato precedente da history
                if (this.panel.history.isEmpty()) {
                    // With empty history there is nothing to restore, so the cursor goes to the
                    // top.
                    this.panel.fileView.setPreciseSelection(0);
                    break;
                }
                this.panel.fileView.restoreState((Parcelable) this.panel.history.pop());
                break;

            // goto
            case 6:
                // notifica directory corrente
                this.panel.adapter.notifyDataSetChanged();

                // seleziona path appena inserito
                resetLocation((FileEntry) this.data);
                // GOTO starts a fresh history and selects the target entry by name.
                break;

            // home / bookmark
            case 7:
            case 8:
                // notifica directory corrente
                this.panel.adapter.notifyDataSetChanged();

                // seleziona primo elemento
                this.panel.fileView.setPreciseSelection(0);
                // Home and bookmark also start a fresh history.
                resetLocation(null);
                break;

            // delete
            case 9:
                // esecuzione ultimata
                dismissProgressDialog();

                // notifica tutti i cambiamenti
                if (this.cancelled) {
                    MessageBox.showToast(this.context, R.string.worker_delete_title,
                        R.string.worker_delete_message, R.drawable.mbox_warn);
                } else if (smex) {
                    MessageBox.showToast(this.context, R.string.worker_delete_title_ok,
                        R.string.worker_delete_message_ok, R.drawable.mbox_info);
                }

                // notifica directory corrente
                this.panel.adapter.notifyDataSetChanged();
                break;

            // createpath / rename
            case 10:
                // seleziona path appena inserito
                this.panel.adapter.notifyDataSetChanged();
                // For CREATEPATH, data is the new folder name.
                selectEntry((String) this.data);
                break;
            case 11:
                // seleziona path appena inserito
                this.panel.adapter.notifyDataSetChanged();
                // Element 1 is the new name.
                selectEntry((String) ((Object[]) this.data)[1]);
                break;

            // temporary / streaming
            case 14:
            case 15:
                // esecuzione ultimata
                dismissProgressDialog();
                break;

            // open archivio compresso
            case 17:
                // controlla sessione archivio compresso
                if (this.archiveSession != null) {
                    // mostra comento
                    if (this.archiveSession.getComment() != null) {
                        // salta commento predefinito
                        if (!"Example Tools\nhttp://www.tools.example".equals(this.archiveSession.getComment())) {
                            // An archive whose comment equals this exact text shows no comment
                            // dialog.
                            MessageBox.showDialog(this.context,
                                    AppResources.getString(R.string.archive_comm_title), 
                                    this.archiveSession.getComment(), R.drawable.mbox_info);
                        }
                    }

                    // seleziona primo elemento
                    this.panel.adapter.notifyDataSetChanged();
                    // Reached only if the session was created. Otherwise execute failed first, and
                    // the history entry pushed in onPreExecute is popped below.
                    this.panel.fileView.setPreciseSelection(0);
                } else {
                    // pulisce history
                    this.panel.history.pop();
                }
                break;

            // nuovo archivio compresso
            case 18:
                // esecuzione ultimata
                dismissProgressDialog();        
                
                // notifica tutti i cambiamenti
                if (this.cancelled) {
                    MessageBox.showToast(this.context, R.string.worker_compress_title_ko,
                            R.string.worker_compress_message_ko, R.drawable.mbox_warn);
                } else if (smex && this.error == null) {
                    MessageBox.showToast(this.context, R.string.worker_compress_title_ok,
                            R.string.worker_compress_message_ok, R.drawable.mbox_info);
                }
                
                // seleziona elemento appena creato
                this.panel.adapter.notifyDataSetChanged();
                selectEntry(((ArchiveExtractor) this.data).snapshot());
                break;
                
            // verifica integrità archivio
            case 19:
                // esecuzione ultimata
                dismissProgressDialog();
                
                // esegue check esito verifica
                txt = ((CrcVerifier) this.data).snapshot();
                // A null text means the verifier reported no error.
                if (this.cancelled) {
                    if (txt == null) {
                        // mostra avviso
                        MessageBox.showDialogRes(this.context, R.string.dialog_test_aborted,
                                R.string.dialog_test_noerror, R.drawable.mbox_warn);
                    } else {
                        // mostra avviso
                        MessageBox.showDialog(this.context,
                                AppResources.getString(R.string.dialog_test_aborted),
                                        txt, R.drawable.mbox_error);                        
                    }
                } else {
                    if (txt == null) {
                        // mostra avviso
                        MessageBox.showDialogRes(this.context, R.string.dialog_test_completed,
                                R.string.dialog_test_noerror, R.drawable.mbox_info);
                    } else {
                        // mostra avviso
                        MessageBox.showDialog(this.context,
                                AppResources.getString(R.string.dialog_test_completed),
                                txt, R.drawable.mbox_error);
                    }
                }
                break;
                
            // estrazione da archivio compresso
            case 20:
                // esecuzione ultimata
                dismissProgressDialog();        
                
                // notifica tutti i cambiamenti
                if (this.cancelled || this.aborted) {
                    // A dismissed password prompt (aborted) gets the same warning as a cancel.
                    MessageBox.showToast(this.context, R.string.worker_transfer_title,
                            R.string.worker_transfer_message, R.drawable.mbox_warn);
                } else if (smex) {
                    MessageBox.showToast(this.context, R.string.worker_transfer_title_ok,
                            R.string.worker_transfer_message_ok, R.drawable.mbox_info);
                }
                
                // notifica directory corrente correttamente
                if ((Boolean) ((Object[]) this.data)[3]) {
                    // Uses the same reload flag checked in execute.
                    this.panel.adapter.notifyDataSetChanged();
                }
                break;

            // nessuna operazione
            default:
                break;
        }

        // sincronizza altro pannello
        if (this.otherPanel != null) {
            // ricarica directory chiamante
            this.otherPanel.adapter.notifyDataSetChanged();
        }

        // notifica a pannello correttamente
        if (this.callback != null) {
            // Tells the callback which action finished.
            this.callback.onEntry(this.action);
        }

        try {
            // salva stato correntemente selezionato
            if (this.panel.fileView.isRequireThumbnail()) {
                // Lists are persisted only when the view asks for it, and failures are ignored.
                this.panel.thumbnailCache.startScan(this.context, AppPrefs.isCacheSys());
            }
            if (this.otherPanel != null) {
                if (this.otherPanel.fileView.isRequireThumbnail()) {
                    this.otherPanel.thumbnailCache.startScan(this.context, AppPrefs.isCacheSys());
                }
            }
        } catch (Throwable ee) {
        }        

        // aggiorna status
        updateStatus(null, false);

        // chiama metodo super
        super.onPostExecute(result);
    }

    @Override
    protected final void onPreExecute() {
        // Runs on the UI thread before execute.
        super.onPreExecute();

        // determina tipo operazione
        switch (getOrdinalMap()[this.action.ordinal()]) {
            // transfer / paste / temporary / estrazione archivio
            case 1:
            case 2:
            case 14:
            case 20:
                // notifica a pannello e tasto
                setStatus(R.string.worker_transfer_status);

                // configura cancellatore operazione
                this.progressDialog = new TransferDialog(this.context, this);
                this.progressDialog.show();
                break;

            // refresh
            case 3:
                // notifica a pannello e tasto
                setStatus(R.string.worker_refresh_status);
                break;

            // enter
            case 4:
                // notifica a pannello e tasto
                setStatus(R.string.worker_enter_status);
    
                // aggiunge history
                pushHistory();
                break;
    
            // back
            case 5:
                // notifica a pannello e tasto
                setStatus(R.string.worker_leave_status);
                break;
    
            // goto
            case 6:
                // notifica a pannello e tasto
                setStatus(R.string.worker_goto_status);
                break;
    
            // home / bookmark
            case 7:
            case 8:
                // notifica a pannello e tasto
                setStatus(R.string.worker_enter_status);
            	break;
    
            // delete
            case 9:
                // notifica a pannello e tasto
                setStatus(R.string.worker_delete_status);
    
                // configura cancellatore operazione
                this.progressDialog = new DeleteDialog(this.context, this);
                this.progressDialog.show();
                break;

            // createpath
            case 10:
                // notifica a pannello e tasto
                setStatus(R.string.worker_createpath_status);
                break;

            // rename
            case 11:
                // notifica a pannello e tasto
                setStatus(R.string.worker_rename_status);
                break;

            // scansione
            case 12:
                // notifica a tasto
                setStatus(R.string.worker_search_status);

                // aggiunge history
                pushHistory();
    
                // configura cancellatore operazione
                this.progressDialog = new SearchProgressDialog(this.context, this);
                this.progressDialog.show();
                break;

            // sort
            case 13:
                // notifica a pannello e tasto
                setStatus(R.string.worker_sort_status);
                break;

            // streaming
            case 15:
                // notifica a tasto
                setStatus(R.string.worker_streaming_status);

                // configura cancellatore operazione
                this.progressDialog = new StreamingDialog(this.context, this);
                this.progressDialog.show();
                break;

            // info dettagli
            case 16:
                // notifica a tasto
                setStatus(R.string.worker_info_status);
    
                // configura cancellatore operazione
                this.progressDialog = new FileInfoDialog(this.context, this, (Task) this.data);
                // The info dialog gets the Task directly.
                this.progressDialog.show();
                break;

            // open archivio compresso
            case 17:
                // notifica a pannello e tasto
                setStatus(R.string.worker_archive_status);

                // aggiunge history
                pushHistory();
                break;
                
            // nuovo archivio compresso
            case 18:
                // notifica a pannello e tasto
                setStatus(R.string.worker_compress_status);

                // configura cancellatore operazione
                this.progressDialog = new CompressDialog(this.context, this);
                this.progressDialog.show();
                break;
                
            // verifica integrità archivio
            case 19:
                // notifica a tasto
                setStatus(R.string.worker_test_status);
                
                // configura cancellatore operazione
                this.progressDialog = new TestDialog(this.context, this);
                this.progressDialog.show();
                break;

            // nessuna operazione
            default:
                break;
        }
    }

    @Override
    protected final void onProgressUpdate(final Snapshot... values) {
        // gestisce password archivi criptati
        if (values[0] == null) {
            // A null snapshot is a password request. The box appears only while a session exists,
            // and this object receives the answer.
            if (this.archiveSession != null) {
                // notifica richiesta password protetta
                InputBoxDialog.showInputBox(this.context,
                        R.string.archive_pass_title,
                        R.drawable.file_archive,
                        R.string.archive_pass_prompt,
                        null, // pre-compila input
                        true, // richiede caratteri mascherati
                        this);
            }
        }

        // esegue elaborazione
        if (values[0] != null) {
            // Forwarded only while no archive session is set; extraction clears the session before
            // copying.
            if (this.archiveSession == null) {
                if (this.progressDialog != null) {
                    this.progressDialog.updateProgress(values[0]);
                }
            }
        }
    }
}
