/*
 * Shows one devotion at a time: a DateIterator supplies a date key, displayDevotionContents
 * resolves it to a raw resource by reflection, lets Devotion parse it, and fills the date label,
 * morning or evening icon, quote list and HTML body. next and previous move the iterator and
 * redraw the whole screen. Tapping a quote or its reference flashes a highlight, then opens
 * ChapterActivity at the book, chapter and verse parsed from that reference.
 */
package com.dralatia;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import com.dralatia.model.devotion.DateIterator;
import com.dralatia.model.devotion.Devotion;
import com.dralatia.model.devotion.Quote;
import com.dralatia.util.Constants;
import com.dralatia.util.UiUtil;

/**
 * This class displays contents for Devotion. It is fully responsible of showing the contents of
 * the quotes, references. It also calls the {@code DateIterator} to have the capability to
 * iterate daily, back and forth.
 */
public class DevotionActivity extends AppCompatActivity implements DarkModeEnabled {
	/**
	 * Static, so it is shared by every instance of this screen; onCreate replaces it, so each
	 * newly created screen starts again from the iterator's current date.
	 */
	private static DateIterator dateIterator;
	private TextView dateLabelView;
	private ImageView timeOfDayView;
	/**
	 * Public static flag read through isDarkModeChanged and cleared by setDarkModeNotChanged;
	 * being public, other classes can set it directly.
	 */
	public static boolean darkModeChanged;

	/**
	 * {@inheritDoc} Used for loading the contents of the current date
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiUtil.fullscreen(this);
		if (HomeActivity.isDarkMode) {
			setContentView(R.layout.devotion_dark);
		} else {
			setContentView(R.layout.devotion);
		}

		dateIterator = new DateIterator();
		dateLabelView = findViewById(R.id.date_label);
		timeOfDayView = findViewById(R.id.time_of_day_image);

		// Runs only after the label and icon views are found, since displayDevotionContents writes
		// to both.
		displayDevotionContents(dateIterator.current());
	}

	/** Display devotion contents per given raw resource name */
	public void displayDevotionContents(String dateKey) {
		try {
			// The label and icon change before the resource lookup, so they already show the new
			// date even if that lookup fails below.
			dateLabelView.setText(dateIterator.getMonthDayLabel());
			if (dateIterator.isEvening()) {
				timeOfDayView.setImageResource(R.drawable.pm);
			} else {
				timeOfDayView.setImageResource(R.drawable.am);
			}

			// dateKey must equal a field name in R.raw, and getInt(null) reads that static field's
			// resource id. An unknown key throws NoSuchFieldException, which is logged and leaves
			// the previous quotes and body on screen.
			Field rawResourceField = R.raw.class.getField(dateKey);
			int resourceId = rawResourceField.getInt(null);
			Devotion devotion = Devotion.buildDevotion(getResources().openRawResource(resourceId), dateKey, this);

			LinearLayout layout = findViewById(R.id.quote_wrapper);
			// Clears the previous date's quotes; without this, each next or previous call would
			// append to the old list.
			layout.removeAllViews();

			generateQuoteViews(devotion, layout);

			WebView contentView = findViewById(R.id.content);
			WebSettings settings = contentView.getSettings();
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			settings.setDefaultTextEncodingName("utf-8");

			// Passes the parsed HTML directly as a string with a null base URL, so relative links
			// in it have no base to resolve against.
			contentView.loadDataWithBaseURL(null, devotion.getContents(), "text/html", "utf-8", null);
			contentView.setVisibility(View.VISIBLE);

		} catch (NoSuchFieldException e) {
			Log.e("NoSuchFieldException", e.getMessage());

		} catch (Exception e) {
			Log.e("Exception", e.getMessage());
		}
	}

	/** Produces the quote views and attach the listener to quotes */
	private void generateQuoteViews(Devotion devotion, final LinearLayout quoteWrapper) {

		// Light mode keeps black text with a yellow flash; dark mode uses light grey text with a
		// grey flash. highlightColor is final because the listener below captures it.
		int textColor = Color.BLACK;
		final int highlightColor;
		if (HomeActivity.isDarkMode) {
			textColor = Color.parseColor("#c6c6c6");
			highlightColor = Color.GRAY;
		} else {
			highlightColor = Color.YELLOW;
		}


		// Each quote adds two views in order, the italic quote text and then its underlined
		// reference, and both open the same verse.
		for (final Quote quote : devotion.getQuotes()) {
			final TextView quoteView = new TextView(DevotionActivity.this);
			quoteView.setText(quote.getContent());
			quoteView.setTypeface(quoteView.getTypeface(), Typeface.ITALIC);
			quoteView.setPadding(10, 0, 0, 0);
			quoteView.setTextSize(18);
			quoteView.setTextColor(textColor);

			quoteWrapper.addView(quoteView);

			final TextView referenceView = new TextView(DevotionActivity.this);
			referenceView.setText(Html.fromHtml("-- " + quote.getReference()));
			referenceView.setTextColor(textColor);
			referenceView.setPaintFlags(referenceView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			referenceView.setTextSize(17);
			referenceView.setGravity(Gravity.RIGHT);
			referenceView.setPadding(10, 0, 10, 0);

			// One animation per quote, shared by its text and reference views, so a tap on either
			// runs the same highlight-then-navigate sequence.
			final Animation quoteFadeIn = AnimationUtils.loadAnimation(DevotionActivity.this, R.anim.fade_in);
			quoteFadeIn.setAnimationListener(new AnimationListener() {

				public void onAnimationStart(Animation animation) {
					// Colours the whole wrapper, not only the tapped quote, while the fade-in
					// runs.
					quoteWrapper.setBackgroundColor(highlightColor);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					// Parses the raw reference, not the HTML-rendered text, and only the part
					// before the first comma. For "1 John 4:8, 12" the tokens are ["1", "John",
					// "4:8"], giving book "1 John", chapter 4 and verse 8; the last token must be
					// in chapter:verse form for the integer parsing.
					String[] tokens = quote.getReference().split(",")[0].split(" ");
					String chapterVerse = tokens[tokens.length - 1];
					String bookName = "";
					for (int i = 0; i < tokens.length - 1; ++i) {
						if (i == 0) {
							bookName += tokens[i];
						} else {
							bookName += (" " + tokens[i]);
						}
					}

					tokens = chapterVerse.split(":");
					int chapterNumber = Integer.valueOf(tokens[0]);
					int verseNumber = Integer.valueOf(tokens[1]);

					Intent intent = new Intent(DevotionActivity.this, ChapterActivity.class);
					intent.putExtra(Constants.EXTRA_BOOK_NAME, bookName);
					intent.putExtra(Constants.EXTRA_CHAPTER, chapterNumber);
					intent.putExtra(Constants.EXTRA_VERSE_NO, verseNumber);

					// Cleared before ChapterActivity starts, so the list is back to normal on
					// return.
					quoteWrapper.setBackgroundColor(Color.TRANSPARENT);
					startActivity(intent);
				}
			});

			referenceView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					referenceView.startAnimation(quoteFadeIn);
				}
			});

			quoteView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					quoteView.startAnimation(quoteFadeIn);
				}
			});

			quoteWrapper.addView(referenceView);

			// Read after addView, since the wrapper assigns the LinearLayout.LayoutParams that
			// this cast needs.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) referenceView.getLayoutParams();
			params.bottomMargin = 12;
			referenceView.setLayoutParams(params);
		}
	}

	/** Display next devotion */
	public void next(View view) {
		// Moves the shared iterator first, then redraws everything from the key it returns.
		displayDevotionContents(dateIterator.next());
	}

	/** Display previous devotion */
	public void previous(View view) {
		displayDevotionContents(dateIterator.previous());
	}

	@Override
	protected void onResume() {
		// Dark-mode handling runs before super.onResume, passing this activity as a
		// DarkModeEnabled.
		UiUtil.applyDarkModeChanges(this);
		super.onResume();
	}

	@Override
	public void setDarkModeNotChanged() {
		darkModeChanged = false;
	}

	@Override
	public boolean isDarkModeChanged() {
		return darkModeChanged;
	}
}
