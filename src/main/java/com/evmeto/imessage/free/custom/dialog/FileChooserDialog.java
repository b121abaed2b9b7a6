/*
 * Keeps two lists in step, the File objects in entries and their labels in the adapter, so a
 * clicked position indexes both. open rebuilds them for a folder, with the parent first when there
 * is one. The last folder browsed is remembered across shows of the same dialog instance.
 */
package com.evmeto.imessage.free.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evmeto.imessage.free.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Browses the folders of external storage: ".." goes up a level, a folder opens, a file is handed
 * to the listener by its absolute path and the dialog closes. Folders are listed first.
 */
public class FileChooserDialog extends Dialog implements AdapterView.OnItemClickListener {
    private final OnFileChosenListener listener;
    private final TextView pathView;
    private final ArrayAdapter<String> adapter;
    /**
     * Parallel to the adapter: index i in both is the same row, including the ".." row at 0.
     */
    private final ArrayList<File> entries = new ArrayList<>();
    /**
     * The starting folder, opened by the first onStart.
     */
    private File folder = Environment.getExternalStorageDirectory();

    public interface OnFileChosenListener {
        void onFileChosen(String path);
    }

    public FileChooserDialog(Context context, int themeResId, OnFileChosenListener listener) {
        super(context, themeResId);
        this.listener = listener;
        setContentView(R.layout.dialog_file_chooser);
        pathView = (TextView) findViewById(R.id.tvFileChooserPath);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) findViewById(R.id.lvFileChooser);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * The current folder is read again each time the dialog is shown.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // A dismissed and reshown dialog returns to the last folder visited, with its contents
        // listed again.
        open(folder);
    }

    private void open(File folder) {
        // The field and the path label are updated together with the listing, so they always
        // describe the rows shown.
        this.folder = folder;
        pathView.setText(folder.getAbsolutePath());
        entries.clear();
        adapter.clear();
        // A folder with no parent, such as the filesystem root, gets no ".." row, so row 0 is its
        // first real entry.
        if (folder.getParentFile() != null) {
            entries.add(folder.getParentFile());
            adapter.add("..");
        }
        // listFiles returns null when the folder cannot be read. Only the ".." row then remains,
        // so the user can still go up.
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Directories sort before files. Within each group, names compare ignoring
                    // case, so "a.txt" comes before "B.txt".
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File file : files) {
                entries.add(file);
                // The trailing slash is in the label only; the File in entries is unchanged.
                adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ".." entry is the parent File, a directory, so it takes the same open branch.
        File file = entries.get(position);
        if (file.isDirectory()) {
            open(file);
        } else {
            // Dismissed before the callback, which always receives an absolute path.
            dismiss();
            listener.onFileChosen(file.getAbsolutePath());
        }
    }
}
