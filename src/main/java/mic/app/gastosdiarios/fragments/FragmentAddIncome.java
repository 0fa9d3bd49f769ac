/*
 * Income tab: fixes the kind of FragmentAddRecord's form to KIND_INCOME and registers itself as
 * ActivityAddRecords' income save handler.
 */
package mic.app.gastosdiarios.fragments;

import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.database.DatabaseHelper;

/**
 * Tab to add an income
 */
public class FragmentAddIncome extends FragmentAddRecord {

    public FragmentAddIncome() {
        super(DatabaseHelper.KIND_INCOME);
    }

    @Override
    void register(ActivityAddRecords activity) {
        activity.setSaveIncome(this);
    }
}
