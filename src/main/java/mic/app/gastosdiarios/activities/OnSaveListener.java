package mic.app.gastosdiarios.activities;

/**
 * Saves the form of a tab of ActivityAddRecords.
 */
public interface OnSaveListener {
    void save();
}
