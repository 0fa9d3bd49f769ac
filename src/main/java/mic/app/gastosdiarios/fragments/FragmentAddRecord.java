/*
 * Builds the shared add form for the income, expense and transfer tabs and writes one movement per
 * successful save. The kind passed in by each subclass decides which fields onCreateView() shows
 * and which ones save() requires. register() then hands this fragment to ActivityAddRecords as an
 * OnSaveListener. save() validates the input, inserts through DatabaseHelper, shows a toast and
 * clears the form for the next entry.
 */
package mic.app.gastosdiarios.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.OnSaveListener;
import mic.app.gastosdiarios.database.DatabaseHelper;

/**
 * The form of a tab of ActivityAddRecords: amount and detail, or amount and the two accounts of a
 * transfer. Its own Save button and the toolbar's both call save().
 */
public abstract class FragmentAddRecord extends Fragment implements OnSaveListener {

    /**
     * Fixed by the subclass constructor, and compared with KIND_TRANSFER both when the view is
     * built and when saving.
     */
    private final String kind;
    private EditText editAmount;
    private EditText editDetail;
    private EditText editFrom;
    private EditText editTo;

    FragmentAddRecord(String kind) {
        this.kind = kind;
    }

    /**
     * Hands the save of this form to the activity
     */
    abstract void register(ActivityAddRecords activity);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_record, container, false);
        editAmount = view.findViewById(R.id.editAmount);
        editDetail = view.findViewById(R.id.editDetail);
        editFrom = view.findViewById(R.id.editFrom);
        editTo = view.findViewById(R.id.editTo);

        // A transfer has accounts instead of a detail
        boolean transfer = DatabaseHelper.KIND_TRANSFER.equals(kind);
        editDetail.setVisibility(transfer ? View.GONE : View.VISIBLE);
        editFrom.setVisibility(transfer ? View.VISIBLE : View.GONE);
        editTo.setVisibility(transfer ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.buttonSave).setOnClickListener(v -> save());
        // register() runs after the fields are assigned, so a save() that the activity triggers
        // from the toolbar finds them set.
        register((ActivityAddRecords) requireActivity());
        return view;
    }

    /**
     * @return the text of the field, or null after marking it when it is empty
     */
    private String required(EditText editText, int message) {
        // Whitespace alone counts as empty: "  " marks the field and returns null.
        String text = editText.getText().toString().trim();
        if (!text.isEmpty()) return text;
        editText.setError(getString(message));
        return null;
    }

    @Override
    public void save() {
        // Every required() call runs before the check, so all empty fields are marked at once
        // rather than only the first.
        String amountText = required(editAmount, R.string.message_amount_empty);
        boolean transfer = DatabaseHelper.KIND_TRANSFER.equals(kind);
        String from = transfer ? required(editFrom, R.string.message_account_empty) : null;
        String to = transfer ? required(editTo, R.string.message_account_empty) : null;
        if (amountText == null || (transfer && (from == null || to == null))) return;

        double amount;
        try {
            // Double.parseDouble takes a dot as the decimal separator. "12.50" gives 12.5, while
            // "12,50" or "abc" lands in the catch and marks the amount.
            amount = Double.parseDouble(amountText);
        } catch (NumberFormatException e) {
            editAmount.setError(getString(R.string.message_amount_empty));
            return;
        }

        // An income or expense may keep an empty detail, while a transfer stores null.
        String detail = transfer ? null : editDetail.getText().toString().trim();
        try (DatabaseHelper database = new DatabaseHelper(requireContext())) {
            database.insertMovement(kind, amount, detail, from, to);
        }
        Toast.makeText(requireContext(), R.string.saved, Toast.LENGTH_SHORT).show();

        editAmount.setText("");
        editDetail.setText("");
        editFrom.setText("");
        editTo.setText("");
    }
}
