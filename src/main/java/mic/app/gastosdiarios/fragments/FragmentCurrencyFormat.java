/*
 * Lets the user pick and add DecimalFormat patterns for showing amounts. updateList() rebuilds the
 * list from the string array resource, followed by the patterns kept in currency_formats_added as
 * one newline-separated string. formats holds the patterns in the same order as the rows, so a
 * tapped position maps straight back to its pattern, which is written to currency_format. The add
 * action of ActivityCurrencyFormat opens showDialogAdd(), which validates a new pattern, appends
 * it and rebuilds the list.
 */
package mic.app.gastosdiarios.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityCurrencyFormat;
import mic.app.gastosdiarios.utils.Functions;

/**
 * Lists the currency formats (DecimalFormat patterns): the built-in ones, then those the user
 * added. Tapping one makes it the app's format.
 */
public class FragmentCurrencyFormat extends Fragment {

    /**
     * The sample amount shown beside each pattern as a preview. For example, #,##0.00 shows
     * 1,234.50 in a locale that groups with commas and uses a dot for decimals.
     */
    private static final double SAMPLE = 1234.5;
    private SharedPreferences preferences;
    private ListView listFormats;
    private final List<String> formats = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        preferences = new Functions(requireContext()).getSharedPreferences();
        listFormats = new ListView(requireContext());
        listFormats.setId(R.id.listFormats);
        listFormats.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listFormats.setOnItemClickListener((parent, view, position, id) ->
                preferences.edit().putString("currency_format", formats.get(position)).apply());
        ((ActivityCurrencyFormat) requireActivity()).setAddListener(this::showDialogAdd);
        updateList();
        return listFormats;
    }

    /**
     * @return the formats the user added, one a line
     */
    private String getAdded() {
        return preferences.getString("currency_formats_added", "");
    }

    private void updateList() {
        formats.clear();
        formats.addAll(Arrays.asList(getResources().getStringArray(R.array.currency_formats)));
        // The empty check matters because splitting "" would yield one empty pattern.
        if (!getAdded().isEmpty()) formats.addAll(Arrays.asList(getAdded().split("\n")));

        List<String> rows = new ArrayList<>();
        for (String format : formats) rows.add(format + "    " + new DecimalFormat(format).format(SAMPLE));
        listFormats.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, rows));
        // With nothing saved yet, the first built-in pattern counts as chosen. A saved pattern
        // that is no longer in the list leaves no row checked.
        int chosen = formats.indexOf(preferences.getString("currency_format", formats.get(0)));
        if (chosen >= 0) listFormats.setItemChecked(chosen, true);
    }

    /**
     * Asks for a new format; an empty or invalid pattern is refused on the field
     */
    private void showDialogAdd() {
        EditText editFormat = new EditText(requireContext());
        editFormat.setId(R.id.editFormat);
        editFormat.setSingleLine();
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.currency_format_new)
                .setView(editFormat)
                .setPositiveButton(R.string.accept, null)
                .setNegativeButton(R.string.cancel, null)
                .show();
        // The positive button's listener is replaced after show(), so an invalid entry keeps the
        // dialog open. It closes only through the dismiss() below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String format = editFormat.getText().toString().trim();
            try {
                // Emptiness is thrown by hand so it shares the refusal path with the patterns the
                // DecimalFormat constructor rejects with IllegalArgumentException.
                if (format.isEmpty()) throw new IllegalArgumentException();
                new DecimalFormat(format).format(SAMPLE);
            } catch (IllegalArgumentException e) {
                editFormat.setError(getString(R.string.currency_format_invalid));
                return;
            }
            // Patterns are appended one per line, so a stored A plus a new B becomes A and B on
            // two lines.
            String added = getAdded().isEmpty() ? format : TextUtils.join("\n", new String[]{getAdded(), format});
            preferences.edit().putString("currency_formats_added", added).apply();
            updateList();
            dialog.dismiss();
        });
    }
}
