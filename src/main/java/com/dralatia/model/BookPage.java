/*
 * A Fragment page that shows a book's intro image and intro text, both found by a resource name
 * derived from the book's name. It uses reflection on R.raw and R.string. Tapping the image plays
 * a fade-in animation, and when that ends it calls jump on the owning BookActivity. setBook and
 * setContext must be called before the view is created, because onCreateView reads the book at
 * once and the animation needs the context.
 */
package com.dralatia.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatia.BookActivity;
import com.dralatia.HomeActivity;
import com.dralatia.R;
import com.dralatia.util.StringUtils;

import java.lang.reflect.Field;
import java.util.Locale;

public class BookPage extends Fragment {
	
	private BookActivity context;
	private Book book;
	
	public void setContext(BookActivity context) {
		this.context = context;
	}

	public void setBook(Book book) {
		this.book = book;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeping the instance across configuration changes keeps the book and context fields that
		// were set through the setters.
		setRetainInstance(true);
		
		ViewGroup introLayout;
		
		// The static dark-mode flag is read only when the view is inflated; a later change takes
		// effect on the next inflate.
		if(HomeActivity.isDarkMode) {
			introLayout = (ViewGroup) inflater.inflate(R.layout.book_page_dark, container, false);
		} else {
			introLayout = (ViewGroup) inflater.inflate(R.layout.book_page, container, false);
		}
		
		final ImageView imageView = introLayout.findViewById(R.id.book_intro_image);
		TextView textView = introLayout.findViewById(R.id.book_intro);
		
		// The same name is looked up both as a raw image and as a string resource.
		String imageName = toIntroFileName(book.getName());
		
		// Any failure, such as no R.raw field with that name, hides the image instead of leaving
		// an empty area.
		try {
			Field imageField = R.raw.class.getField(imageName);
			int imageId = imageField.getInt(null);
			imageView.setImageDrawable(getResources().getDrawable(imageId));
		} catch (Exception e) {
			imageView.setVisibility(View.GONE);
		}
		
		// A missing string resource leaves the text view with whatever the layout already holds.
		try {
			Field textField = R.string.class.getField(imageName);
			int textId = textField.getInt(null);
			textView.setText(getResources().getString(textId));
		} catch (Exception e) {}
		
		// jump runs in onAnimationEnd rather than in onClick, so the fade-in is seen before the
		// move.
		final Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				context.jump(null);
			}
		});
		
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageView.startAnimation(fadeIn);
			}
		});
		
		return introLayout;
	}
	
	/**
	 * Converts a book name to intro image/text filename. e.g. 
	 * <p>"1 Corinto" to "first_corinto".</p>
	 * <p>"Genesis" to "genesis"</p>
	 * 
	 * @param name String. The name of the book
	 * @return the resource name of the book's intro image and text
	 */
	private String toIntroFileName(String name) {
		// Digits are replaced after lower-casing and space replacement, and every 1, 2 or 3 is
		// replaced wherever it appears. So "2 Hari" becomes "2_hari" and then "second_hari".
		return name.toLowerCase(Locale.US).replace(' ', '_')
				.replace("1", "first")
				.replace("2", "second")
				.replace("3", "third");
	}

	@Override
	public String toString() {
		return StringUtils.join("BookPage [book=", book, "]");
	}

}
