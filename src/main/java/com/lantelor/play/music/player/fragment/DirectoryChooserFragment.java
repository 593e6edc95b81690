/*
 * A dialog that walks folders starting from a given path and reports the chosen one to the host
 * activity. The host must implement DirectoryChooserListener, because onAttach casts it. The
 * current folder is held in one field: showDirectory updates it and the label, and refills the
 * list with its subfolders. The list, up and choose buttons all read that field. Choosing or
 * cancelling only calls the listener; closing the dialog is left to the host.
 */
package com.lantelor.play.music.player.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lantelor.play.music.player.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lets the user walk the folders from a starting path and choose one. The host activity is the
 * listener, and it dismisses the dialog.
 */
public class DirectoryChooserFragment extends DialogFragment {

    public interface DirectoryChooserListener {
        void onDirectoryChosen(String path);

        void onDirectoryChooserCancelled();
    }

    /**
     * This is set in onAttach by casting the host, so a host that does not implement the interface
     * fails there with a ClassCastException.
     */
    private DirectoryChooserListener listener;
    /**
     * The current folder. It is kept while this fragment instance lives, so a recreated view
     * reopens at the last folder instead of the initial path.
     */
    private File directory;
    private TextView directoryText;
    private ArrayAdapter<String> directoryAdapter;

    public static DirectoryChooserFragment newInstance(String title, String initialPath) {
        DirectoryChooserFragment fragment = new DirectoryChooserFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("initial_path", initialPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (DirectoryChooserListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_directory_chooser, container, false);
        getDialog().setTitle(getArguments().getString("title"));
        directoryText = (TextView) rootView.findViewById(R.id.current_directory);
        directoryAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());

        ListView directoryList = (ListView) rootView.findViewById(R.id.directory_list);
        directoryList.setAdapter(directoryAdapter);
        directoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row shows only a name, so it is resolved against the current folder; "Music"
                // under /sdcard becomes /sdcard/Music.
                showDirectory(new File(directory, directoryAdapter.getItem(position)));
            }
        });

        rootView.findViewById(R.id.btn_directory_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the root there is no parent, so the up button does nothing there.
                if (directory.getParentFile() != null) {
                    showDirectory(directory.getParentFile());
                }
            }
        });
        rootView.findViewById(R.id.btn_directory_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path ends with a separator, like the default download directory.
                String path = directory.getAbsolutePath();
                // The path always ends with "/": for example, /sdcard/Music becomes
                // /sdcard/Music/, and "/" stays unchanged.
                listener.onDirectoryChosen(path.endsWith("/") ? path : path + "/");
            }
        });
        rootView.findViewById(R.id.btn_directory_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDirectoryChooserCancelled();
            }
        });

        showDirectory(directory != null ? directory : new File(getArguments().getString("initial_path")));
        return rootView;
    }

    /**
     * Lists the folders inside the given one, by name. A folder that does not exist yet, such as
     * the default download directory, lists nothing but can still be chosen.
     */
    private void showDirectory(File dir) {
        directory = dir;
        directoryText.setText(dir.getAbsolutePath());
        ArrayList<String> names = new ArrayList<String>();
        // listFiles gives null for a path that is missing, is not a folder or cannot be read; such
        // a folder shows an empty list.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    names.add(file.getName());
                }
            }
        }
        // Names are sorted in plain String order, so upper-case names come before lower-case ones.
        Collections.sort(names);
        // The adapter's list is cleared and refilled, so the ListView keeps the same adapter
        // across folders.
        directoryAdapter.clear();
        for (String name : names) {
            directoryAdapter.add(name);
        }
    }
}
