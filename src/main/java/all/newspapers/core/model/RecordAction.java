/*
 * Lists the three row states, each printing as the lowercase text stored in RECORD_ACTION.
 */
package all.newspapers.core.model;

public enum RecordAction {
    INSERTED("inserted"), DELETED("deleted"), UPDATED("updated");

    private final String value;

    RecordAction(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
