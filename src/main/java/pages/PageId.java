/*
 * Enum of two page identifiers, USER_CENTER and ACCOUNT_INFO.
 */
package pages;

public enum PageId {
    USER_CENTER, ACCOUNT_INFO
}
