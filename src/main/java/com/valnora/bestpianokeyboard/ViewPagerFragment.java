/*
 * Inflates the page picked by a static index shared by every instance, and wires its rate button
 * to the store link. setCurrentItem must run before the view is created for another page to apply.
 */
package com.valnora.bestpianokeyboard;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.valnora.Appx.AppxSplash.Const;

/**
 * Page shown over the Piano; page 0 asks the user to rate the app and opens its store page.
 */
public class ViewPagerFragment extends Fragment {

    private static final int[] PAGES = {R.layout.page_rating};
    /**
     * It indexes PAGES, which has one entry, so 0 is the only valid value.
     */
    private static int currentItem = 0;

    public static void setCurrentItem(int item) {
        currentItem = item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(PAGES[currentItem], container, false);
        page.findViewById(R.id.button_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A market: link with no app to handle it throws ActivityNotFoundException; the
                // catch shows a toast instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Const.package_name)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), " unable to find market app", Toast.LENGTH_LONG).show();
                }
            }
        });
        return page;
    }
}
