/*
 * Builds the contact screen: it shows the app version from Functions and the address from the
 * developer_email string. Its button opens an e-mail app addressed there, with the app name and
 * version as the subject.
 */
package mic.app.gastosdiarios.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Functions;

/**
 * Contact screen: the app's version and the developer's address, with a button that writes to it.
 */
public class FragmentDevelopment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_development, container, false);
        String version = new Functions(requireContext()).getAppVersion();
        String email = getString(R.string.developer_email);

        ((TextView) view.findViewById(R.id.textVersion)).setText(getString(R.string.database_version) + " " + version);
        ((TextView) view.findViewById(R.id.textEmail)).setText(email);
        view.findViewById(R.id.buttonEmail).setOnClickListener(v -> {
            // ACTION_SENDTO with a mailto: URI limits the choice to apps that handle e-mail, and
            // the chooser lets the user pick one each time.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + version);
            startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
        });
        return view;
    }
}
