/*
 * Fills a contact-detail screen of the host MainActivity for one conversation and handles its
 * taps. The constructor reads the conversation's address, contact name and photo URI from the
 * activity's database, then styles the views from Theme.config, shows the avatar and name, and
 * works out whether the number is silenced. The silenced list is loaded once into silencedNumbers,
 * changed in memory by the switch, and written back whole through the store on each toggle. Taps
 * on call, info, back and the switch all go through the single onClick.
 */
package com.evmeto.imessage.free.composer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmeto.imessage.free.MainActivity;
import com.bumptech.glide.Glide;
import com.evmeto.imessage.free.R;
import com.evmeto.imessage.free.model.Conversation;
import com.evmeto.imessage.free.data.preferences.FontSizeSettings;
import com.evmeto.imessage.free.util.ImageUtils;
import com.evmeto.imessage.free.theme.Theme;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

class ContactDetailController implements View.OnClickListener {

    private MainActivity activity;
    private FontSizeSettings silenceStore;
    private String phoneNumber, displayName, photoUri;
    /**
     * Working copy of the stored silenced numbers; the switch edits this list and then saves all
     * of it, so the store is handed the full list rather than a change.
     */
    private ArrayList<String> silencedNumbers;
    /**
     * Starts false and is set true only when a stored entry matches phoneNumber; the switch flips
     * it before the list is edited.
     */
    private boolean isSilent;
    private ImageView silentSwitch;

    ContactDetailController(Context context, long id) {
        // The context must be a MainActivity, since its database field is read; any other context
        // fails this cast with a ClassCastException.
        activity = (MainActivity) context;

        Conversation conversation = activity.database.getConversation(id);
        phoneNumber = conversation.getAddress();
        displayName = conversation.getContactName();
        photoUri = conversation.getPhotoUri();

        // Must be set before populateViews runs, because that method reads the silenced list from
        // this store.
        silenceStore = FontSizeSettings.getInstance(activity);

        populateViews();
    }

    private void populateViews() {
        activity.findViewById(R.id.view_line_contact).setBackgroundColor(Color.parseColor(Theme.config.detailScreen.titleDetailScreen.color_line));
        ImageView call = (ImageView) activity.findViewById(R.id.imFragmentContentCall);
        call.setImageBitmap(ImageUtils.loadBitmap(activity, Theme.folder + Theme.config.userScreen.img_call));
        call.setOnClickListener(this);
        ImageView info = (ImageView) activity.findViewById(R.id.imFragmentContentInfo);
        info.setImageBitmap(ImageUtils.loadBitmap(activity, Theme.folder + Theme.config.userScreen.img_infor));
        info.setOnClickListener(this);
        TextView name = (TextView) activity.findViewById(R.id.tvTabContactName);
        name.setTextColor(Color.parseColor(Theme.config.userScreen.color_tv_back));
        name.setTypeface(Theme.regularFont);
        // With no contact name, the header shows the number instead.
        if (displayName.isEmpty()) {
            name.setText(phoneNumber);
        } else {
            name.setText(displayName);
        }

        ImageView back = (ImageView) activity.findViewById(R.id.im_tab_contact_back);
        back.setImageBitmap(ImageUtils.loadBitmap(activity, Theme.folder + Theme.config.detailScreen.titleDetailScreen.img_back));

        SelectableRoundedImageView avatar = (SelectableRoundedImageView) activity.findViewById(R.id.imFragmentContact);
        // An empty photo URI uses the theme's no-contact image; otherwise Glide loads the URI into
        // the rounded view.
        if (photoUri.isEmpty()) {
            avatar.setImageBitmap(ImageUtils.loadBitmap(activity, Theme.folder + Theme.config.userScreen.img_no_contact));
        } else {
            Glide.with(activity).load(Uri.parse(photoUri)).into(avatar);
        }

        TextView tvName = (TextView) activity.findViewById(R.id.tvFragmentContactName);
        tvName.setTypeface(Theme.boldFont);
        tvName.setTextColor(Color.parseColor(Theme.config.userScreen.color_tv_name));
        tvName.setText(displayName);

        TextView number = (TextView) activity.findViewById(R.id.tvFragmentContactNumber);
        number.setTypeface(Theme.regularFont);
        number.setTextColor(Color.parseColor(Theme.config.userScreen.color_tv_number));
        number.setText(phoneNumber);

        TextView tvTitle = (TextView) activity.findViewById(R.id.tv_tab_contact_title);
        tvTitle.setTextColor(Color.parseColor(Theme.config.userScreen.color_tv_title));
        tvTitle.setTypeface(Theme.boldFont);

        LinearLayout llBack = (LinearLayout) activity.findViewById(R.id.llTabContactBack);
        llBack.setOnClickListener(this);

        // get silenced numbers

        silencedNumbers = new ArrayList<>();

        // A null result from the store leaves the list empty rather than null, so the later add
        // and remove calls on it still work.
        if (silenceStore.getSilencedNumbers() != null) {
            silencedNumbers.addAll(silenceStore.getSilencedNumbers());
        }

        TextView tvSilent = (TextView) activity.findViewById(R.id.tv_silent);
        tvSilent.setTextColor(Color.parseColor(Theme.config.userScreen.color_silent));

        silentSwitch = (ImageView) activity.findViewById(R.id.im_silent);
        silentSwitch.setOnClickListener(this);

        // PhoneNumberUtils.compare matches numbers loosely rather than as exact strings, so a
        // stored "555-0100" and a thread number "5550100" count as the same; the first match ends
        // the search.
        for (String silencedNumber : silencedNumbers) {
            if (PhoneNumberUtils.compare(silencedNumber, phoneNumber)) {
                isSilent = true;
                break;
            }
        }

        // Must run after silentSwitch is found above, since it sets that view's image.
        updateSwitchImage();

        RelativeLayout rlInfo = (RelativeLayout) activity.findViewById(R.id.rl_bg_info);
        rlInfo.setBackgroundColor(Color.parseColor(Theme.config.userScreen.color_bg_detail));

        RelativeLayout rlSilent = (RelativeLayout) activity.findViewById(R.id.rl_bg_silent);
        rlSilent.setBackgroundColor(Color.parseColor(Theme.config.userScreen.color_bg_detail));
    }

    private void updateSwitchImage() {
        if (isSilent) {
            silentSwitch.setImageResource(R.drawable.switch_on);
        } else {
            silentSwitch.setImageResource(R.drawable.switch_off);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_silent:
                isSilent = !isSilent;
                updateSwitchImage();

                // Turning off removes only the first stored entry that compares equal to the
                // number; turning on appends the thread's number exactly as written.
                if (!isSilent) {
                    for (int i = 0; i < silencedNumbers.size(); i++) {
                        if (PhoneNumberUtils.compare(silencedNumbers.get(i), phoneNumber)) {
                            silencedNumbers.remove(i);
                            break;
                        }
                    }
                } else {
                    silencedNumbers.add(phoneNumber);
                }

                // The list is saved on every tap, so the store follows the switch at once.
                silenceStore.saveSilencedNumbers(silencedNumbers);
                break;

            case R.id.imFragmentContentInfo:

                // A known contact name leads to the system editor for that contact; without one,
                // the number is offered as a new contact.
                if (!displayName.isEmpty()) {
                    // PhoneLookup's filter URI takes the encoded number as its last path segment
                    // and returns the contacts matching it.
                    Uri phoneUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
                    Cursor cursor = activity.getContentResolver().query(
                            phoneUri,
                            null,
                            null,
                            null,
                            null);

                    // With no row (the number left Contacts since the thread was named), nothing
                    // opens.
                    if (cursor != null && !cursor.moveToFirst()) {
                        cursor.close();
                    } else if (cursor != null) {
                        // Only the first matching row is used; its id and lookup key together form
                        // a lookup URI, which can still resolve the contact if its row id changes.
                        long personId = cursor.getLong(cursor.getColumnIndex(PhoneLookup._ID));
                        String lookupKey = cursor.getString(cursor.getColumnIndex(PhoneLookup.LOOKUP_KEY));
                        cursor.close();

                        Intent editIntent = new Intent(Intent.ACTION_EDIT);
                        Uri contactUri = Contacts.getLookupUri(personId, lookupKey);
                        editIntent.setDataAndType(contactUri, Contacts.CONTENT_ITEM_TYPE);
                        // This extra asks the contacts editor to close after saving, which returns
                        // the user to this screen.
                        editIntent.putExtra("finishActivityOnSaveCompleted", true);

                        activity.startActivity(editIntent);
                    }
                } else {
                    Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,
                            Uri.parse("tel:" + Uri.encode(phoneNumber)));
                    // EXTRA_FORCE_CREATE makes the system go straight to creating a contact when
                    // none matches the number, instead of first asking the user.
                    intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
                    intent.putExtra("finishActivityOnSaveCompleted", true);
                    activity.startActivity(intent);
                }

                break;
            case R.id.llTabContactBack:
                activity.onBackPressed();
                break;
            case R.id.imFragmentContentCall:
                try {
                    // The call starts only with a non-empty number and CALL_PHONE already granted;
                    // otherwise the tap does nothing and no permission is requested.
                    if (!phoneNumber.isEmpty() && ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(phoneNumber)));
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, "Call fail...", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
