/*
 * Shows a searchable list of the device's phone contacts and hands the picked number and name to a
 * DialogPickContactListener. The constructor reads the phone rows from the contacts provider,
 * normalizes each number and fills an AdapterContact. Typing in the search box replaces the
 * adapter with a fresh one over the full list and runs its name filter. Tapping a row reports that
 * contact and dismisses the dialog. build creates the dialog, sets the listener and shows it in
 * one call.
 */
package app.solutions.visit.com.visitsolutions.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import app.solutions.visit.com.visitsolutions.R;

import java.io.Serializable;
import java.util.ArrayList;

public class DialogPickContact extends Dialog {
    private ListView listView;
    private DialogPickContactListener listener;

    private AdapterContact adapterContact;
    private EditText editTextSearch;

    public static void build(Context context, DialogPickContactListener listener) {
        DialogPickContact dialog = new DialogPickContact(context);
        dialog.setListener(listener);
        dialog.show();
    }

    public DialogPickContact(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_contacts);
        setCancelable(true);
        listView = findViewById(R.id.contactsList);
        // The cursor reads below use this projection's positions: 1 is the display name and 2 the
        // phone number.
        String[] FROM = {Contacts._ID, Contacts.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE};
        String ORDER = Contacts.DISPLAY_NAME + " ASC";
        // Selects only phone-number data rows with a non-null number, sorted by display name, so
        // one contact with two numbers yields two rows.
        Cursor people = this.getContext().getContentResolver().query(Data.CONTENT_URI, FROM, "mimetype='vnd.android.cursor.item/phone_v2' AND data1 IS NOT NULL", null, ORDER);
        ArrayList<Contact> contacts = new ArrayList<>();
        while (people.moveToNext()) {
            Contact contact = new Contact();
            contact.name = people.getString(1);
            // Each number is trimmed, stripped of all spaces, then stripped of country prefixes: "
            // +52 1 55 1234 5678" becomes "+5215512345678", then "5512345678". "+521" is removed
            // before "+52"; in the reverse order "+5215512345678" would end up as "15512345678".
            contact.phone = people.getString(2).trim();
            contact.phone = contact.phone.replace(" ", "");
            contact.phone = contact.phone.replace("+521", "");
            contact.phone = contact.phone.replace("+52", "");
            contacts.add(contact);
        }
        // The cursor is closed once its rows are copied, so later filtering works only on the
        // in-memory list.
        people.close();
        adapterContact = new AdapterContact(contacts);
        listView.setAdapter(adapterContact);
        findViewById(R.id.buttonSearchContact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the heading and search button for the search field, then focuses that
                // field and asks for the keyboard.
                findViewById(R.id.textPickContact).setVisibility(View.GONE);
                findViewById(R.id.textSearchContact).setVisibility(View.VISIBLE);
                findViewById(R.id.buttonSearchContact).setVisibility(View.GONE);
                findViewById(R.id.textSearchContact).requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(findViewById(R.id.textSearchContact), InputMethodManager.SHOW_IMPLICIT);
            }
        });
        editTextSearch = findViewById(R.id.textSearchContact);
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                // publishResults overwrites the adapter's list with the filtered one, so a new
                // adapter over the full contacts list is built on every change. Otherwise,
                // deleting characters could never bring back rows removed by an earlier filter.
                adapterContact = new AdapterContact(contacts);
                listView.setAdapter(adapterContact);
                adapterContact.getFilter().filter(text);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    public void setListener(DialogPickContactListener listener) {
        this.listener = listener;
    }

    public interface DialogPickContactListener {
        void onSelected(String number, String name);
    }

    public class Contact implements Serializable {
        public String name, phone;
    }


    public class AdapterContact extends BaseAdapter implements Filterable {

        public ArrayList<Contact> contacts;
        public ValueFilter valueFilter;

        public AdapterContact(ArrayList<Contact> contacts) {
            this.contacts = contacts;
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int i) {
            return contacts.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so rows are told apart by position only.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.list_adapter_list_contacts, null);
            }
            TextView name = view.findViewById(R.id.name);
            TextView number = view.findViewById(R.id.number);
            name.setText(contacts.get(i).name);
            number.setText(contacts.get(i).phone);
            // The handler uses position i in the adapter's current list, which after filtering is
            // the filtered list, so the reported contact matches the row shown.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onSelected(contacts.get(i).phone, contacts.get(i).name);
                    }
                    // The dialog is dismissed even when no listener is set, so a tap always closes
                    // it.
                    dismiss();
                }
            });
            return view;
        }

        @Override
        public Filter getFilter() {
            if (valueFilter == null) {
                valueFilter = new ValueFilter();
            }
            return valueFilter;
        }

        private class ValueFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Null or empty text returns the whole list; otherwise names are matched by
                // case-insensitive substring, e.g. "an" keeps "Ana" and "JUAN".
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<Contact> filterList = new ArrayList<>();
                    for (int i = 0; i < contacts.size(); i++) {
                        if ((contacts.get(i).name.toUpperCase()).contains(constraint.toString().toUpperCase())) {
                            Contact contact = new Contact();
                            contact.name = contacts.get(i).name;
                            contact.phone = contacts.get(i).phone;
                            filterList.add(contact);
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.count = contacts.size();
                    results.values = contacts;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Filter runs performFiltering on a worker thread and publishResults on the UI
                // thread, so the list swap and notifyDataSetChanged happen on the thread that owns
                // the ListView.
                contacts = (ArrayList<Contact>) filterResults.values;
                notifyDataSetChanged();
            }
        }

    }
}
