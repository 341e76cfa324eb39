package zennolia.core.model.report;

public enum EventTypeEnum {
    /**
     * Constant names are kept exactly as written, since renaming would change name() and
     * valueOf().
     */
    INFRASTUCTURE, PATROL, SANITATION, VANDALISM, UNKNOWN,
    NON_EMERGENCY, MEDICAL, POLICE, FIRE,
    EMERGENCY
}
