package com.renbera.general;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.renbera.general.api.MediaBook;
import com.renbera.general.api.MediaBooks;

import java.util.ArrayList;

/**
 * 
 * Simple proof of concept module
 * 
 */
public class MediaBooksActivity extends ListActivity {

	//PROTOTYPE: Threading, dialogs, error handling, simple structure
	private final int INTERNET_ERROR = 41;
	/**
	 * Dialog ids for the managed dialog calls in this activity; each must be unique.
	 */
	private final int INTERNET_LOADING = 23;
	private final int EMPTY_ITEMS = 1231;

	private Context con;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//PROTOTYPE: Overriding basic activity flow
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mediabookslayout);
		// Take bundled variables to change header
		setBanner();
		setupList();
		// Set after setupList, but it is not read anywhere in this class.
		con = this;
	}

	//PROTOTYPE: Placing and grabbing banner information
	private void setBanner() {
		ImageView iv = (ImageView) findViewById(R.id.mediabooksBannerSpace);
		// getExtras() is assumed non-null; starting this activity without extras throws here.
		String id = getIntent().getExtras().getString(BaseModule.MODULE_ID_KEY);
		if (id != null) {
			AppSupport.setBanner(id, iv, this);
		}
	}

	//PROTOTYPE: A list, an array adapter -- a downloader and a model
	private void setupList() {
		new Downloader().execute();
	}

	//PROTOTYPE: Imp of a dialog
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		
		//PROTOTYPE: Switch on the id you are sending, generate.
		switch (id) {
		case (INTERNET_LOADING):
			// Cancellable, unlike the loading dialog in Main.
			dialog = MyProgressDialog.show(this, "", "", false, true);
			break;
		case (INTERNET_ERROR):
			dialog = AppSupport.generateInternetErrorDialog(this);
			break;
		case EMPTY_ITEMS:
			dialog = AppSupport.generateEmptyDataDialog(this);
			break;
		}
		return dialog;
	}

	/**
	 * onCreateDialog uses AppSupport's version, not this method.
	 */
	public Dialog generateInternetErrorDialog(){
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("Connection Error");
		ad.setMessage("Please check your network connection and try again.");
		ad.setNegativeButton(R.string.error_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finish();
					}
				});
		ad.setCancelable(true);
		ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		});
		return ad.create();

	}

	/**
	 * 
	 * Private class to download the media books on a separate thread
	 * 
	 **/
	//PROTOTYPE: Any complex code that needs to be run on separate thread
	// Use async task.
	private class Downloader extends
			AsyncTask<Void, Void, ArrayList<MediaBook>> {

		@Override
		protected void onPreExecute() {
			showDialog(INTERNET_LOADING);
		}

		@Override
		protected ArrayList<MediaBook> doInBackground(Void... params) {
			// null marks a failed download, while an empty list means the download worked but had
			// no items; onPostExecute shows a different dialog for each.
			ArrayList<MediaBook> mediaNotes = null;
			try {
				MediaBooks mb = AppSupport.getMediaBooks(MediaBooksActivity.this);
				mediaNotes = new ArrayList<MediaBook>();
				for (MediaBook m : mb.getItem()) {
					mediaNotes.add(m);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return mediaNotes;
		}
		
		//PROTOTYPE: Uses the downloaded items to generate a list with the array adapter.
		@Override
		protected void onPostExecute(ArrayList<MediaBook> result) {
			// removeDialog, not dismissDialog, so the loading dialog is built again the next time
			// it is shown.
			removeDialog(INTERNET_LOADING);
			if (result == null) {
				//PROTOTYPE: Error handler when the download returned no result.
				showDialog(INTERNET_ERROR, null);
			} else if (result.isEmpty()) {
				showDialog(EMPTY_ITEMS);

			} else {
				MediaBooksArrayAdapter mbaa = new MediaBooksArrayAdapter(
						MediaBooksActivity.this, R.layout.media_books_list_item,
						result);
				setListAdapter(mbaa);
				ListView lv = getListView();
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tag is the book URL that the adapter's getView set on each row.
						String url = (String) view.getTag();
						AppSupport.openBrowser(url, MediaBooksActivity.this);
					}
				});
			}

		}
	}
}
