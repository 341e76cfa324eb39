package zennolia.core.model.report;

public enum StateTypeEnum {
    /**
     * Report states; renaming a constant changes name() and valueOf().
     */
    WAITING, ONGOING, OPEN, CLOSE
}
