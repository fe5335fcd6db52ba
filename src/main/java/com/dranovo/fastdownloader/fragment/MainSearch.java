/*
 * Lets the user type a query, with suggestions from saved past searches, or speak it, then opens a
 * search page for it. All search paths end in performSearch, which rejects an empty query, saves
 * the text to the database and hands it to startPage. The chosen video or channel radio button is
 * saved in a global preference and restored on create. An interstitial ad is loaded on create and
 * reloaded after each close. showads displays it on some taps of the search button, based on a
 * counter in appSettings.
 */
package com.dranovo.fastdownloader.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dranovo.fastdownloader.AppSettings;
import com.dranovo.fastdownloader.ConsentSDK;
import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.db.MyProvider;
import com.dranovo.fastdownloader.db.MySql;
import com.dranovo.fastdownloader.model.Constant;
import com.dranovo.fastdownloader.model.PageType;
import com.dranovo.fastdownloader.utils.MyUtils;

import java.util.ArrayList;

public class MainSearch extends BaseFragment {


	/**
	 * performSearch and hideQwuerty both read this field, so they work only after onCreateView has
	 * assigned it.
	 */
	private AutoCompleteTextView mAutocomplete;
	private RadioGroup mRadioGroup;
	private ImageButton mVoiceButton;
	/**
	 * Holds the voice-result dialog so the list's click listener can dismiss it after starting the
	 * search.
	 */
	private AlertDialog ad = null;
	public Activity context;
	InterstitialAd interstitialAd;
	AdRequest adRequestInterstitial;
	/**
	 * This is the interstitial that showads displays and requestNewInterstitial reloads.
	 */
	InterstitialAd mInterstitialAd;
	/**
	 * showads reads adFrequency from this object and advances its adCounter.
	 */
	AppSettings appSettings = new AppSettings();

	private void initVoiceSearch(View view) {
		mVoiceButton = (ImageButton) view.findViewById(R.id.voiceButton);
		mVoiceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The free-form language model and voice_search prompt go to the recognizer; its
				// answer comes back to onActivityResult under REQUEST_VOICE_SEARCH.
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.voice_search));
				startActivityForResult(intent, REQUEST_VOICE_SEARCH);
			}
		});
	}
	/**
	 * The request code initVoiceSearch passes to startActivityForResult; other results are ignored.
	 */
	static final int REQUEST_VOICE_SEARCH = 10;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled recognition and results for other request codes are ignored.
		if (requestCode == REQUEST_VOICE_SEARCH && resultCode == Activity.RESULT_OK) {
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Every recognition candidate is listed; a null or empty result list only shows the
			// nothing_found toast.
			if (matches != null && matches.size() > 0) {
				final FragmentActivity context = getActivity();
				AlertDialog.Builder builder =
						new AlertDialog.Builder(context);
				final ListView lv = new ListView(context);
				lv.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, matches));

				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
											int position, long id) {
						String match = (String) lv.getItemAtPosition(position);
						mAutocomplete.setText(match);
						performSearch();
						// ad is assigned before show, so it is set by the time any row can be
						// clicked.
						ad.dismiss();
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});

				ad = builder.create();
				// The list becomes the dialog body after create and before show.
				ad.setView(lv);
				ad.show();
				Log.i("REQUEST_VOICE_SEARCH", matches.toString());
			} else {
				Toast.makeText(getActivity(), R.string.nothing_found, Toast.LENGTH_SHORT).show();
			}

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_search, container, false);


		// Stored in a field because requestNewInterstitial builds its request from it.
		context = getActivity();
		mInterstitialAd = new InterstitialAd(getActivity());
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// Loading a new ad after each close lets isLoaded be true at the next showing turn.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();

		Button searchButton = (Button) view.findViewById(R.id.search);
		MyUtils.setShadows(Color.WHITE, searchButton);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View btn) {
				// The search runs first, but showads counts the tap even when performSearch stops
				// on an empty query.
				performSearch();
                showads();
			}
		});

		mAutocomplete = (AutoCompleteTextView) view.findViewById(R.id.autocomplete);

		// initialize the adapter
		final SimpleCursorAdapter adapter =
				new SimpleCursorAdapter(getActivity(), 	android.R.layout.simple_list_item_1, null,
										new String[]{"name"}, new int[]{android.R.id.text1}, 0);
		// The adapter has no cursor at first; the filter query provider supplies cursors as the
		// user types.
		mAutocomplete.setAdapter(adapter);

		adapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(final CharSequence constraint) {
				// The adapter's filter calls this off the UI thread with the typed text.
				return getCursor(constraint);
			}
		});

		adapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
			@Override
			public CharSequence convertToString(final Cursor cursor) {
				// Picking a suggestion puts that row's name value into the text field.
				final int index = cursor.getColumnIndex("name");
				return cursor.getString(index);
			}
		});
		mAutocomplete.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action starts a search; returning false for others leaves them to
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					performSearch();
					return true;
				}
				return false;
			}
		});

		mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// store state in preference
				MyUtils.putGlobalPrefInt(getActivity(), Constant.PREF_SEARCH_VIDEO_CHANNEL, checkedId);
			}
		});
		// radioVideo is the default when nothing is stored, and any stored id other than the two
		// buttons also falls back to it. Because the listener is set first, check() writes the
		// restored id back to the preference.
		int checkedId = MyUtils.getGlobalPrefInt(getActivity(), Constant.PREF_SEARCH_VIDEO_CHANNEL, R.id.radioVideo);
		if (checkedId == R.id.radioVideo || checkedId == R.id.radioChannel) {
			mRadioGroup.check(checkedId);
		} else {
			mRadioGroup.check(R.id.radioVideo);
		}

		initVoiceSearch(view);

		return view;
	}



	@Override
	public void onDestroy() {
		// Hides the keyboard tied to the search field before the fragment is torn down.
		hideQwuerty();
		super.onDestroy();
	}

	private void hideQwuerty() {
		final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mAutocomplete.getWindowToken(), 0);
	}

	public Cursor getCursor(final CharSequence constraint) {
		// Wraps the text in wildcards for a substring match, so "cat" becomes "%cat%" and also
		// matches "concatenate". A null constraint concatenates as the text null.
		final String query = "%" + constraint + "%";
		final String[] projection = {"_id", "name"};
		// The query is bound as an argument, not spliced into the SQL; the _id column is required
		// by the cursor adapter.
		final String selection = "name LIKE ? ";
		final String[] args = {query};
		final String sortOrder = "date_added DESC";

		return getActivity().getContentResolver()
				.query(MyProvider.SEARCH_URI, projection, selection, args, sortOrder);
	}

	private void performSearch() {
		Log.i("performSearch() ", "performSearch() ");

		String query = mAutocomplete.getText().toString();
		// The keyboard is hidden even when the query turns out empty.
		hideQwuerty();

		if (TextUtils.isEmpty(query)) {
			Toast.makeText(getActivity(), R.string.empty_query, Toast.LENGTH_SHORT).show();
			return;
		}
		// save words to DB for auto-complete
		MySql.saveSearchQuery(getActivity(), query);
		// The search page type and the query text go to startPage.
		startPage(PageType.SEARCH, query);
	}


	private void requestNewInterstitial() {
		// The request is built from the Activity stored in context during onCreateView.
		mInterstitialAd.loadAd(ConsentSDK.getAdRequest(context));
	}

	public void showads(){
		// The interstitial is shown at most once per adFrequency taps on the search button; the
		// counter resets to 1 even when no ad was loaded, so that turn is skipped.
		if( appSettings.adCounter == appSettings.adFrequency ){
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}
			appSettings.adCounter = 1;
		}else{
			appSettings.adCounter++;
		}
	}

}
