/*
 * A back target that can also be handed the account to work with.
 */
package unnamed;

public interface OrderAware extends BackListener {
    public void setAccount(Account account);
}
