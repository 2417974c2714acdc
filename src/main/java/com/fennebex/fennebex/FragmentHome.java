/*
 * Builds the home screen. A non-empty "auth" preference (the token LoginActivity stores after a
 * successful login) hides the sign-in view and shows the archive view; an empty one hides the
 * archive view. A fixed front image is loaded into featuredHomeImg with Picasso.
 */
package com.fennebex.fennebex;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class FragmentHome extends Fragment {
    HelperLib helperlib;
    SharedPreferences prefs;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, for
     * example after a configuration change.
     */
    public  FragmentHome(){
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        helperlib = new HelperLib();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_layout, container, false);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (prefs.getString("auth", "").equals("")){
        rootView.findViewById(R.id.archive).setVisibility(View.GONE);
        }else{
            rootView.findViewById(R.id.signin).setVisibility(View.GONE);
            rootView.findViewById(R.id.archive).setVisibility(View.VISIBLE);
        }
        ImageView imgView = (ImageView) rootView.findViewById(R.id.featuredHomeImg);
        String imgUrl = "http://app-host.example/frontimg.jpg";
        Picasso.with(getActivity())
                .load(imgUrl)
                 .into(imgView);


        return rootView;
    }
}
