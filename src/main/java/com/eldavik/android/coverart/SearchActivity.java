/*
 * Lets the user search for album cover art and returns the chosen image URL to the calling
 * activity. onCreate builds a list with a search box header and a no-results footer, then seeds
 * the search text from a saved query or from the album named by the intent's album_id. Every
 * search runs a SearchTask, which queries Amazon and then Last.fm off the UI thread and refills
 * the shared mAlbums list that backs mAdapter. The results list and the query text survive screen
 * rotation through onRetainNonConfigurationInstance and onSaveInstanceState.
 */
package com.eldavik.android.coverart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.amazon.advertising.api.ProductSearch;
import com.eldavik.android.coverart.util.Album;
import com.eldavik.android.coverart.util.AlbumArrayAdapter;
import com.eldavik.android.coverart.util.LastFm;
import com.eldavik.android.coverart.util.Util;

import java.util.ArrayList;

/**
 * Search activity
 */
public class SearchActivity extends Activity {
	private static final String TAG = "Cover Art Downloader";

	/**
	 * Id passed to showDialog when there is no network; onCreateDialog builds the matching alert.
	 */
	private static final int DIALOG_ERROR_NO_NETWORK = 0;
	
	/**
	 * Bundle key under which onSaveInstanceState stores the search text for onCreate to read back.
	 */
	private static final String EXTRA_QUERY = "query";

    private AlbumArrayAdapter mAdapter;

    /**
     * Shared by the adapter, the item click handler and SearchTask, so a list position maps
     * directly to an Album here.
     */
    private ArrayList<Album> mAlbums;
    
    /**
     * Most recently started search, kept so onDestroy can cancel it and
     * onRetainNonConfigurationInstance can tell whether it is still running.
     */
    private AsyncTask<?,?,?> mAsyncTask;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        // Set first so that leaving without picking a result reports RESULT_CANCELED; only a
        // picked result replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);

        // get the saved instance containing the album search results
        mAlbums = (ArrayList<Album>) getLastNonConfigurationInstance();
        // Null on a normal launch, or when the previous instance was rotated mid-search and passed
        // nothing on.
        if (mAlbums == null) {
            // this is the first run of the activity, initialise the list
            mAlbums = new ArrayList<Album>();
        }

        // create the array adapter backing the list view
        mAdapter = new AlbumArrayAdapter(this, R.layout.album, mAlbums);

        final ListView searchList = (ListView) findViewById(R.id.ListView01);

        LayoutInflater inflater = getLayoutInflater();

        // add header view
        View headerView = inflater.inflate(R.layout.searchbox, null);
        searchList.addHeaderView(headerView);

        // add footer view
        View footerView = inflater.inflate(R.layout.no_search_results, null);
        searchList.addFooterView(footerView);

        // setup the adapter
        searchList.setAdapter(mAdapter);

        // respond to user's selection
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // only results, not the header view, responses
            	ImageView albumArt = (ImageView) view.findViewById(R.id.ImageView01);
                if (albumArt != null) {
                	Intent result = new Intent();
                	// The header view occupies list position 0, so the first album is at position
                	// 1 and maps to mAlbums index 0.
                	String image = mAlbums.get(position-1).getImageUrl();
                	result.putExtra("imageUrl", image);
            		setResult(RESULT_OK, result);
            		finish();
            	}
            }
        });

        // get the text input view
        EditText searchInput = (EditText) findViewById(R.id.EditText01);
        // listen for use hitting "enter" on the keyboard
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        EditText editText = (EditText) view;
                        Editable editable = editText.getText();
                        String search = editable.toString();
                        if ((search != null) && (search.length() > 0)) {
                            // Returns true even for an empty box, so Enter is always consumed,
                            // while other keys and key-up events fall through.
                            mAsyncTask = new SearchTask().execute(search);
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        Button searchButton = (Button) findViewById(R.id.Button01);
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditText searchInput = (EditText) findViewById(R.id.EditText01);
                Editable editable = searchInput.getText();
                String search = editable.toString();
                if (search != null) {
                    if (search.length() > 0) {
                    	mAsyncTask = new SearchTask().execute(search);
                    }
                }
            }
        });

        // attempt to get the lookup text from the calling intent
        String query = null;
        Intent intent = getIntent();
        // A missing extra gives -1, so no MediaStore lookup happens and the box starts empty
        // unless a query was saved.
        int albumId = intent.getIntExtra("album_id", -1);
        if (albumId > 0) {
        	Uri audioUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI; 
        	String[] cols = new String[] {MediaStore.Audio.Albums.ALBUM};
        	String where = "_id=" + albumId;
        	// managedQuery ties the cursor's lifetime to this activity, so it is not closed here.
        	Cursor albumCursor = managedQuery(audioUri, cols, where, null, null);
        	if (albumCursor.moveToFirst()) {
        		int albumColumn = albumCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
        		// The album's name becomes the initial search text.
        		query = albumCursor.getString(albumColumn);
        	}
        }

        // A saved query takes precedence over the album name, so text the user edited survives
        // rotation.
        if (savedInstanceState != null) {
            query = savedInstanceState.getString(EXTRA_QUERY);
        }

        if (query != null) {
        	if (query.length() > 0) {
            	searchInput.setText(query);
            	// On a new instance mAsyncTask is still null here, so in practice the search runs
            	// only when no results were retained, for example after rotating mid-search.
            	if (mAlbums.size() == 0 || mAsyncTask != null) {
            		mAsyncTask = new SearchTask().execute(query);
            	}
        	}
        }
    }
    
    /**
     * Search task, run asynchronously to the UI thread
     */
    private class SearchTask extends AsyncTask<String, Void, ArrayList<Album>> {
        /**
         * Created in the constructor, so each task has its own progress dialog, shown in
         * onPreExecute and dismissed in onPostExecute, or in onDestroy.
         */
        private ProgressDialog mDialog;

        /**
         * Create a new search task
         */
        private SearchTask() {
            mDialog = new ProgressDialog(SearchActivity.this);
        }

        /**
         * Called before search thread spawned, on the UI thread
         */
        @Override
        protected void onPreExecute() {
        	// Hides the soft keyboard so the results and progress dialog are not covered.
        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            View editText = findViewById(R.id.EditText01);
            IBinder iBinder = editText.getWindowToken();
        	imm.hideSoftInputFromWindow(iBinder, 0);
        	
        	boolean networkAvailable = Util.isNetworkAvailable(SearchActivity.this);
        	if (!networkAvailable) {
            	showDialog(DIALOG_ERROR_NO_NETWORK);
            	// Returns before the list is cleared or the progress dialog shown, so the earlier
            	// results stay visible under the alert.
            	cancel(true);
            	return;
            }
        	
            ListView searchList = (ListView) findViewById(R.id.ListView01);
            // Hides the no-results footer at the start of a search; onPostExecute shows it again
            // when results are too few.
            searchList.findViewById(R.id.err_no_results).setVisibility(View.GONE);

            // clear the results list
            mAdapter.clear();

            mDialog.setMessage(getString(R.string.task_fetch_multiple));
            mDialog.show();
        }

        /**
         * Called on a background thread, performs the search
         */
        @Override
        protected ArrayList<Album> doInBackground(String... args) {
        	ArrayList<Album> results = new ArrayList<Album>();
        	ArrayList<Album> singles;
        	
        	Log.d(TAG, "Searching Amazon...");
            // Amazon is always asked first; a null or empty reply simply adds nothing.
            singles = ProductSearch.search(args[0]);
           	if (singles != null) {
           		if (singles.size() > 0) {
           			Log.d(TAG, "Found " + singles.size() + " results.");
           			results.addAll(singles);
           		}
           	}

           	// if there are not enough results, also query Last.fm
        	if (results.size() < 5) {
            	Log.d(TAG, "Searching Last.fm...");
        		singles = LastFm.searchAlbums(args[0], 10, 1);
        		if (singles != null) {
            		if (singles.size() > 0) {
                    	Log.d(TAG, "Found " + singles.size() + " results.");
                		results.addAll(singles);
            		}
            	}
        	}

            return results;
        }

        /**
         * When search thread finished, this method is called on the UI thread
         * @param result the search results
         */
        @Override
        protected void onPostExecute(ArrayList<Album> result) {
        	
            // clear any previous search results
            mAlbums.clear();

            if (result != null) {
                if (result.size() > 0) {
                    // if there were fewer than 5 results, display the no results view
                    if (result.size() < 5) {
                        ListView searchList = (ListView) findViewById(R.id.ListView01);
                        searchList.findViewById(R.id.err_no_results).setVisibility(View.VISIBLE);
                    }

                    mAlbums.addAll(result);
                } else {                	
                    ListView searchList = (ListView) findViewById(R.id.ListView01);
                    searchList.findViewById(R.id.err_no_results).setVisibility(View.VISIBLE);
                }
            } else {
                ListView searchList = (ListView) findViewById(R.id.ListView01);
                searchList.findViewById(R.id.err_no_results).setVisibility(View.VISIBLE);
            }
            
            // The list view only redraws once the adapter is notified of the changed backing list.
            mAdapter.notifyDataSetChanged();

            if (mDialog != null) {
                if (mDialog.isShowing()) {
                    // Any exception from dismissing is swallowed, so a failed dismiss cannot stop
                    // the task from finishing.
                    try {
                    	mDialog.dismiss();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
    }

    /**
     * Called to create dialogs
     */
    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
        case DIALOG_ERROR_NO_NETWORK:
            // showDialog caches the returned dialog, so this builder runs only the first time the
            // no-network alert is needed.
            return new AlertDialog.Builder(SearchActivity.this)
            .setTitle(R.string.dialog_alert_title)
            .setIcon(R.drawable.ic_dialog_alert)
            .setMessage(R.string.err_no_network)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	dialog.dismiss();
                }
            })
            .create();
        }

        // Any id other than the no-network one gets no dialog.
        return null;
    }

    /**
     * Called prior to the activity being destroyed
     */
    @Override
    public void onDestroy() {
        if (mAsyncTask != null) {
            // cancel(true) also requests interruption of the background thread if the search is
            // still running.
            mAsyncTask.cancel(true);
            ((SearchTask) mAsyncTask).mDialog.dismiss();
        }
        super.onDestroy();
    }
    
    /**
     * Called when the activity is restored from a saved state
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only defers to the superclass; the saved query is read back in onCreate instead.
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Called when activity should save it's state, such as before being restarted
     * due to rotation of screen orientation
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save the current contents of the search text box
        View searchInput = findViewById(R.id.EditText01);
        Editable editable = ((EditText) searchInput).getText();
        String search = editable.toString();
        // Saves even an empty string, which onCreate then ignores because its length is zero.
        outState.putString(EXTRA_QUERY, search);

        super.onSaveInstanceState(outState);
    }

    /**
     * Called when screen orientation changes and activity is reloading
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // if there is a task running, do not pass an object, activity will restart
        if (mAsyncTask != null) {
        	// An unfinished search passes nothing on, so the new instance starts with an empty
        	// list and, given the saved query, searches again.
        	if (!mAsyncTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
        		return null;
        	}
        }

        // otherwise, pass on the albums list
        return mAlbums.clone();
    }
}
