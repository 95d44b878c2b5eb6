/*
 * Progress dialog for compression. The constructor inflates the layout and looks up its views, and
 * updateProgress is fed Snapshot objects and does nothing once dismissed. A null snapshot name
 * means work in progress, showing path and node; a non-null name shows the end message. A positive
 * total drives a determinate bar with size text, while zero or less switches the bar to
 * indeterminate.
 */
package it.medieval.dualfm_xt;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.medieval.dualfm_xt.util.FileUtils;
import it.medieval.library.extract.Snapshot;

public final class CompressDialog extends BaseProgressDialog {
	private final TextView pathText;
	private final TextView fileText;
	private final TextView dataText;
	private final ProgressBar progressBar;
	
	// ctor
	public CompressDialog(Context context, DialogInterface.OnClickListener cbk) {
		super(context, cbk);
		View view = inflateView(R.layout.compress_dialog);
		builder.setTitle(R.string.worker_compress_status);
		builder.setIcon(R.drawable.icon_compress);
		this.pathText = (TextView)view.findViewById(R.id.dialog_compress_id_path);
		this.fileText = (TextView)view.findViewById(R.id.dialog_compress_id_file);
		this.dataText = (TextView)view.findViewById(R.id.dialog_compress_id_data);
		this.progressBar = (ProgressBar)view.findViewById(R.id.dialog_compress_id_pro);
	}
	
	@Override
	public final void updateProgress(final Snapshot snapshot) {
		// note: prog bar is determinate or indeterminate, never both
		if (!isDismissed()) {
			
			// set path and filename
			if (snapshot.name == null) {
				// A missing path or node shows as empty text rather than "null".
				this.pathText.setText(snapshot.path != null ? snapshot.path.toString() : "");
				this.fileText.setText(snapshot.node != null ? snapshot.node.toString() : "");
				
			} else {
				this.pathText.setText(R.string.compress_end);
				this.fileText.setText("");
			}
			
			// set data
			if (snapshot.total > 0) {
				// Totals past the int range are scaled down, progress alike, e.g. 3 GiB by 2.
				final int shift = 64 - Long.numberOfLeadingZeros(snapshot.total >>> 31);
				this.progressBar.setIndeterminate(false);
				this.progressBar.setMax((int)(snapshot.total >>> shift));
				this.progressBar.setProgress((int)(snapshot.progress >>> shift));
				// Only the pair progress 0 with total 1 leaves the size text blank.
				this.dataText.setText((snapshot.progress != 0 || snapshot.total != 1)
						? FileUtils.formatSize(snapshot.progress) + " / " + FileUtils.formatSize(snapshot.total)
						: "");
			} else {
				// Max and progress are reset before switching, so no stale determinate value is
				// kept.
				this.progressBar.setMax(0);
				this.progressBar.setProgress(0);
				this.progressBar.setIndeterminate(true);
				// With no total, only bytes done so far are shown while working, and nothing once
				// finished.
				this.dataText.setText(snapshot.name == null ? FileUtils.formatSize(snapshot.progress) : "");
			}
		}
	}
}
