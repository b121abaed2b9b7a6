/*
 * Drives the compose screen: a recipient box, a message text box, a contact list that filters as
 * recipients are typed, and a message list that shows an existing one-to-one conversation. Both
 * constructors call initViews, which looks up views already in the activity layout, attaches the
 * watchers, starts a background contact load and applies the theme. Typing in the recipient box
 * shows and filters the contact list. Typing in the text box switches to the message list and
 * calls updateRecipients, which parses the comma-separated box into numbers, passes them to the
 * ContentHost and, for a single number, binds that conversation through setConversation.
 * clearConversation detaches the adapter, the Realm listener and both text watchers.
 */
package com.evmeto.imessage.free.composer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmeto.imessage.free.MainActivity;
import com.evmeto.imessage.free.R;
import com.evmeto.imessage.free.adapter.ContactAdapter;
import com.evmeto.imessage.free.adapter.MessageAdapter;
import com.evmeto.imessage.free.model.ChatMessage;
import com.evmeto.imessage.free.model.Contact;
import com.evmeto.imessage.free.util.DateFormatter;
import com.evmeto.imessage.free.util.ImageUtils;
import com.evmeto.imessage.free.theme.Theme;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * The widget that renders the new message screen
 * header, recipient input box and text entry, as well as the list
 * of contacts when creating a new conversation
 */
class NewMessageView implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Stays null until ContactLoader delivers its results, which is why the recipient watcher
     * checks it before filtering.
     */
    ContactAdapter contactAdapter;
    ListView contactList;

    /**
     * The same object as activity, used for the content resolver query and for building the
     * contact adapter.
     */
    Context context;

    // Views, listeners, helpers and adapters
    private MainActivity activity;
    /**
     * Holds the recipients as comma-separated entries, each either a number or a contact display
     * name, normally closed by a trailing comma.
     */
    private EditText recipientInput;

    private ListView messageList;
    private MessageAdapter messageAdapter;

    /**
     * Receives the parsed recipient numbers and whether the contact area should be visible.
     */
    private ContentHost listener;

    /**
     * Realm results for the single recipient's conversation, or null when no conversation is
     * bound.
     */
    private RealmResults<ChatMessage> conversation;

    /**
     * Scrolls to the last message and refreshes the adapter each time the bound results change.
     */
    private RealmChangeListener<RealmResults<ChatMessage>> conversationListener;
    /**
     * Set true when the change listener is attached to conversation and false when
     * setConversation(null) removes it, so removal is attempted only after an attach.
     */
    private boolean listening;

    /**
     * Kept as fields so clearConversation can remove the same instances it added.
     */
    private TextWatcher recipientWatcher, textWatcher;

    /**
     * Creates a new new message screen, initializes the Context, and initializes the views
     *
     * @param c The activity context
     * @param listener The content host listener
     */
    NewMessageView(Context c, ContentHost listener)
    {
        context = c;
        this.listener = listener;
        this.activity = (MainActivity) c;

        initViews();
    }

    /**
     * Creates a new new message view, initializes the Context, initializes
     * the views, hides the contact drop down list view, and displays the message list view
     *
     * @param c The activity context
     * @param listener The content host listener
     * @param number The address that we would like to display the conversation for
     */
    NewMessageView(Context c, ContentHost listener, String number)
    {
        context = c;
        this.listener = listener;
        this.activity = (MainActivity) c;

        initViews();

        // The trailing comma closes the entry so updateRecipients can cut it out, e.g. "5551234"
        // becomes "5551234,". The watcher is already attached, so this setText also fires it and
        // shows the contact list.
        recipientInput.setText((number + ",").trim());
        // Hands the number straight to the host instead of parsing the box through
        // updateRecipients.
        listener.setPhoneNumber(number);

        // Undoes the list switch that the setText above triggered through the recipient watcher,
        // leaving the message list showing.
        contactList.setVisibility(View.GONE);
        messageList.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the adapter to the message list view
     */
    private void setupMessageAdapter()
    {
        // Reads the conversation field, so setConversation must assign it before calling this.
        messageAdapter = new MessageAdapter(activity, android.R.layout.simple_list_item_1, conversation);
        messageList.setAdapter(messageAdapter);
    }

    /**
     * Loads the contacts for the device asynchronously, and sets the
     * contact adapter for the list of contact options under the recipient entry box,
     * as well as setting up the listener to update the list of messages when
     * the contents of the conversation change
     */
    private void initViews()
    {
        // Every view is looked up in the activity layout, so that layout must already contain the
        // new-message views when this runs.
        recipientInput = (EditText) activity.findViewById(R.id.edtTabNewContact);
        recipientInput.setTypeface(Theme.regularFont);
        recipientInput.setTextColor(Color.parseColor(Theme.config.newMessageScreen.color_text_input));
        // Cleared before the watcher is attached, so no callback fires; the watcher reads
        // contactList and messageList, which are looked up further down.
        recipientInput.setText("");

        recipientInput.addTextChangedListener(recipientWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Any edit to the recipients hides the message list and shows the contact list.
                if (messageList.getVisibility() == View.VISIBLE)
                {
                    messageList.setVisibility(View.GONE);
                }

                if (contactList.getVisibility() == View.GONE)
                {
                    contactList.setVisibility(View.VISIBLE);
                }

                // Prepending a comma ensures at least one comma exists, so the text after the last
                // comma is the entry being typed: "Ann,Bo" becomes ",Ann,Bo" and "Bo" is filtered,
                // while an empty box gives "," and an empty filter.
                String searchString = "," + s.toString();

                if (searchString.lastIndexOf(",") < searchString.length())
                {
                    // Keystrokes made before the contact load completes do no filtering.
                    if (contactAdapter != null)
                    {
                        contactAdapter.filter(searchString.substring(searchString.lastIndexOf(",") + 1));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        recipientInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // On losing focus the text is made to end with a comma and not start with one:
                // "Ann" becomes "Ann,", and ",Ann," becomes "Ann,". An empty box stays empty,
                // since lastIndexOf returns -1, which equals length minus one. Each setText here
                // also fires the recipient watcher.
                if (!hasFocus)
                {
                    String rawRecipients = recipientInput.getText().toString();

                    if (rawRecipients.lastIndexOf(",") != rawRecipients.length() - 1)
                    {
                        rawRecipients += ",";
                        recipientInput.setText(rawRecipients);
                    }

                    if (rawRecipients.length() >= 1)
                    {
                        if (rawRecipients.substring(0, 1).equals(","))
                        {
                            recipientInput.setText(rawRecipients.substring(1));
                        }
                    }
                }
            }
        });

        ((EditText)activity.findViewById(R.id.edtTabText)).addTextChangedListener(textWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Typing a message hides the contacts and shows the message list; recipients are
                // re-parsed only when the message list changes from hidden to visible, not on
                // every keystroke.
                if (contactList.getVisibility() == View.VISIBLE)
                {
                    contactList.setVisibility(View.GONE);
                }

                if (messageList.getVisibility() == View.GONE)
                {
                    messageList.setVisibility(View.VISIBLE);

                    updateRecipients();
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        ImageView addContact = (ImageView) activity.findViewById(R.id.imTabNewContact);
        addContact.setImageBitmap(ImageUtils.loadBitmap(activity, Theme.folder + Theme.config.newMessageScreen.img_add_contact));
        // Handled in onClick, which closes the current entry and shows the contact list.
        addContact.setOnClickListener(this);

        contactList = (ListView) activity.findViewById(R.id.listViewContact);
        contactList.setOnItemClickListener(this);

        messageList = (ListView) activity.findViewById(R.id.listViewMessage);
        messageList.setDividerHeight(0);

        // AsyncTask runs onPostExecute on the main thread after doInBackground, so the adapter is
        // created and attached to the list there.
        ContactLoader loader = new ContactLoader(context)
        {
            @Override
            protected void onPostExecute(ArrayList<Contact> contacts)
            {
                super.onPostExecute(contacts);

                contactAdapter = new ContactAdapter(context, R.layout.item_contact, contacts);
                contactList.setAdapter(contactAdapter);
            }
        };

        // The load runs once for each instance of this view.
        loader.execute();

        conversationListener = new RealmChangeListener<RealmResults<ChatMessage>>()
        {
            @Override
            public void onChange(RealmResults<ChatMessage> messages)
            {
                // Jumps to the last row only when the results are non-empty; the adapter refresh
                // below runs in either case.
                if (messages != null)
                {
                    if (messages.size() > 0)
                    {
                        messageList.setSelection(conversation.size() - 1);
                    }
                }

                messageAdapter.notifyDataSetChanged();
            }
        };

        // Header colours and fonts come from Theme.config.newMessageScreen; Color.parseColor
        // throws IllegalArgumentException for a colour string it cannot parse.
        TextView title = (TextView)activity.findViewById(R.id.tv_new_title);
        title.setTextColor(Color.parseColor(Theme.config.newMessageScreen.color_tv_title));
        title.setTypeface(Theme.boldFont);

        TextView cancel = (TextView)activity.findViewById(R.id.tvTabNewCancel);
        cancel.setTextColor(Color.parseColor(Theme.config.newMessageScreen.color_tv_cancel));
        cancel.setTypeface(Theme.regularFont);
        cancel.setOnClickListener(this);

        TextView to = (TextView)activity.findViewById(R.id.tv_new_to);
        to.setTextColor(Color.parseColor(Theme.config.newMessageScreen.color_tv_to));
        to.setTypeface(Theme.regularFont);

        activity.findViewById(R.id.rl_tab_bottom).setBackgroundColor(Color.parseColor(Theme.config.
                newMessageScreen.color_bg_header_small));
        activity.findViewById(R.id.rlTabTop).setBackgroundColor(Color.parseColor(Theme.config.newMessageScreen.color_bg_header));

        activity.findViewById(R.id.view_line_tab_new).setBackgroundColor(Color.parseColor(Theme.config.
                newMessageScreen.color_line));
    }

    /**
     * Updates the contacts and content corresponding to the addresses
     * currently listed in the recipient entry box. Updates the active conversation
     * for 1 on 1 messaging
     */
    private void updateRecipients()
    {
        if (recipientInput != null)
        {
            ArrayList<String> recipients = new ArrayList<>();

            // The text is consumed entry by entry, each pass cutting at the first comma.
            String initial = recipientInput.getText().toString();

            if (!initial.isEmpty())
            {
                // At most 100 entries are read. For "555,Ann," the first pass takes "555", then
                // the text becomes "Ann,"; the second pass takes "Ann" and stops, because its
                // first and last comma coincide.
                for (int i = 0; i < 100; i++)
                {
                    String contact = initial.substring(0, initial.indexOf(","));

                    // An entry counts as a number if it is all digits or a "+" followed by digits:
                    // "+4412" counts, while "44 12" is looked up as a name.
                    if ((contact.substring(0, 1).equals("+") && TextUtils.isDigitsOnly(contact.substring(1))) || (TextUtils.isDigitsOnly(contact)))
                    {
                        // the recipient is written as a phone number, so it is used as is
                        recipients.add(contact);
                    }
                    else
                    {
                        // the recipient is treated as a contact name, look up its number
                        for (Contact cont : contactAdapter.getContacts())
                        {
                            // Names must match exactly, and there is no break, so every contact
                            // sharing that name adds its number.
                            if (contact.equals(cont.getName()))
                            {
                                recipients.add(cont.getPhoneNumber());
                            }
                        }
                    }

                    if (initial.lastIndexOf(",") == initial.indexOf(","))
                    {
                        break;
                    }
                    else
                    {
                        initial = initial.substring(initial.indexOf(",") + 1);
                    }
                }
            }

            // Only a single recipient gets a displayed conversation; several recipients lead to
            // setConversation(null), which drops any bound conversation and reports the contact
            // area as visible.
            if (recipients.size() > 0)
            {
                listener.setPhoneNumbers(recipients);

                if (recipients.size() == 1)
                {
                    // The lookup can return null, which is handled by unbinding.
                    RealmResults<ChatMessage> convo = activity.database.getConversation(recipients.get(0));

                    if (convo != null)
                    {
                        setConversation(convo);
                    }
                    else
                    {
                        setConversation(null);
                    }
                }
                else
                {
                    setConversation(null);
                }
            }
            else
            {
                // With nothing parsed the host's numbers are cleared, but any bound conversation
                // is left in place.
                listener.clearPhoneNumbers();
            }
        }
    }

    /**
     * Clears the conversation adapter and stops listening to the conversation
     */
    public void clearConversation()
    {
        if (messageAdapter != null)
        {
            messageAdapter = null;
        }

        // The message list stays empty until a new adapter is set.
        messageList.setAdapter(null);

        // The listening flag records whether setConversation attached the listener.
        if (listening)
        {
            conversation.removeChangeListener(conversationListener);
        }

        // The shared boxes keep no watcher of this screen, so only the next screen parses them.
        recipientInput.removeTextChangedListener(recipientWatcher);
        ((EditText) activity.findViewById(R.id.edtTabText)).removeTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Cancel takes the same path as the back button.
            case R.id.tvTabNewCancel:
                activity.onBackPressed();
                break;
            case R.id.imTabNewContact:
                // Closes the current entry with a comma so the next picked contact starts a new
                // one: "Ann" becomes "Ann,", while an empty box stays empty.
                String rawRecipients = recipientInput.getText().toString();

                if (!rawRecipients.isEmpty())
                {
                    if (!rawRecipients.substring(rawRecipients.length() - 1).equals(","))
                    {
                        recipientInput.setText((rawRecipients + ",").trim());
                    }
                }

                messageList.setVisibility(View.GONE);
                contactList.setVisibility(View.VISIBLE);

                DateFormatter.hideKeyboard(activity, recipientInput);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Replaces the text after the last comma with the picked name and closes it with a comma:
        // "555,An" becomes "555,Ann,". With no comma past position 0, as in "An", the whole text
        // becomes "Ann,".
        String rawRecipients = recipientInput.getText().toString();

        if (rawRecipients.lastIndexOf(",") > 0)
        {
            String newRecipients = rawRecipients.substring(0, rawRecipients.lastIndexOf(",")) + "," +
                    contactAdapter.getContact(position).getName() + ",";

            recipientInput.setText(newRecipients);
            // Moves the caret to the end so typing continues after the new entry.
            recipientInput.setSelection(recipientInput.length());
        }
        else
        {
            recipientInput.setText((contactAdapter.getContact(position).getName() + ",").trim());
            recipientInput.setSelection(recipientInput.length());
        }
    }

    /**
     * Sets the active conversation for 1 to 1 messaging
     *
     * @param messages The list of messages that should be displayed in the conversation
     */
    private void setConversation(RealmResults<ChatMessage> messages)
    {
        // A null argument unbinds the conversation and reports the contact area visible; a
        // non-null one binds it and hides the contact area.
        if (messages == null)
        {
            if (listening)
            {
                conversation.removeChangeListener(conversationListener);
            }

            if (conversation != null)
            {
                conversation = null;
            }

            // The adapter is detached so the list holds no adapter built on the dropped results.
            if (messageAdapter != null)
            {
                messageAdapter = null;
                messageList.setAdapter(null);
            }

            listening = false;
            listener.setContactsVisible(true);
        }
        else
        {
            // The listener leaves the previous results, or they keep calling back into this view.
            if (conversation != null)
            {
                conversation.removeChangeListener(conversationListener);
                conversation = null;
            }

            // Assigned before setupMessageAdapter, which builds the adapter from this field.
            conversation = messages;
            conversation.addChangeListener(conversationListener);
            setupMessageAdapter();

            listening = true;
            listener.setContactsVisible(false);
        }
    }

    /**
     * Reads the device's phone contacts in the background
     */
    class ContactLoader extends AsyncTask<Void, Void, ArrayList<Contact>>
    {
        /**
         * Used for the content resolver and for the resources that hold the characters stripped
         * from numbers.
         */
        private Context context;

        ContactLoader(Context c)
        {
            this.context = c;
        }

        @Override
        protected ArrayList<Contact> doInBackground(Void... params)
        {
            // Runs off the main thread; Phone rows are one per number, so a contact with two
            // numbers yields two entries.
            ArrayList<Contact> data = new ArrayList<>();

            String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
            // With no selection or sort order, every phone row is returned in provider order;
            // query may return null, which is checked below.
            Cursor contacts = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);

            if (contacts != null)
            {
                while (contacts.moveToNext())
                {
                    // Column 1 is NUMBER and column 0 is DISPLAY_NAME, following the projection
                    // order.
                    String number = contacts.getString(1);

                    // Removes the characters held in the char_special and char_space string
                    // resources before the number is stored.
                    number = number.replace(context.getResources().getString(R.string.char_special), "");
                    number = number.replace(context.getResources().getString(R.string.char_space), "");

                    Contact contact = new Contact(contacts.getString(0), number);

                    data.add(contact);
                }

                // Closed once every row has been read.
                contacts.close();
            }

            return data;
        }
    }
}
