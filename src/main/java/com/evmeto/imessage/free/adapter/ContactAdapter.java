package com.evmeto.imessage.free.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evmeto.imessage.free.R;
import com.evmeto.imessage.free.model.Contact;
import com.evmeto.imessage.free.theme.Theme;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Phone contacts under the recipient box, narrowed by what is being typed. The adapter's own list
 * is the filtered one, so positions refer to the rows shown.
 */
public class ContactAdapter extends ArrayAdapter<Contact> {
    private final ArrayList<Contact> contacts;
    private final int layout;

    public ContactAdapter(Context context, int layout, ArrayList<Contact> contacts) {
        // The adapter gets its own copy, so clear() and add() in filter never touch the full list.
        super(context, layout, new ArrayList<>(contacts));
        // This is a copy taken once. Later changes to the caller's list are not seen.
        this.contacts = new ArrayList<>(contacts);
        this.layout = layout;
    }

    /**
     * Keeps the contacts whose name or number starts with query, ignoring case; an empty query
     * shows all.
     */
    public void filter(String query) {
        String prefix = query.toLowerCase(Locale.getDefault());
        // Notifying is off so that clear() and each add() do not redraw. The one
        // notifyDataSetChanged() at the end turns it back on.
        setNotifyOnChange(false);
        clear();
        for (Contact contact : contacts) {
            // An empty prefix matches every string, so an empty query shows all contacts.
            if (contact.getName().toLowerCase(Locale.getDefault()).startsWith(prefix)
                    || contact.getPhoneNumber().toLowerCase(Locale.getDefault()).startsWith(prefix)) {
                add(contact);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Every contact, whatever the filter.
     */
    public ArrayList<Contact> getContacts() {
        // This returns the stored list itself, not a copy. Changing it changes what later filters
        // search.
        return contacts;
    }

    /**
     * The contact shown at this row of the filtered list.
     */
    public Contact getContact(int position) {
        return getItem(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Rows are reused when the list recycles them, so every field is set again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        Contact contact = getItem(position);
        TextView name = (TextView) convertView.findViewById(R.id.tvContactName);
        TextView number = (TextView) convertView.findViewById(R.id.tvContactNumber);
        name.setTypeface(Theme.regularFont);
        number.setTypeface(Theme.regularFont);
        name.setText(contact.getName());
        number.setText(contact.getPhoneNumber());
        return convertView;
    }
}
