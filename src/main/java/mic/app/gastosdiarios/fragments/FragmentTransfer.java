/*
 * Transfer tab: with KIND_TRANSFER, FragmentAddRecord's form asks for the two accounts instead of
 * a detail. It registers itself as ActivityAddRecords' transfer save handler.
 */
package mic.app.gastosdiarios.fragments;

import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.database.DatabaseHelper;

/**
 * Tab to add a transfer between two accounts
 */
public class FragmentTransfer extends FragmentAddRecord {

    public FragmentTransfer() {
        super(DatabaseHelper.KIND_TRANSFER);
    }

    @Override
    void register(ActivityAddRecords activity) {
        activity.setSaveTransfer(this);
    }
}
