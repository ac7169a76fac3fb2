package unnamed;

public interface OrderAware extends BackListener {
    public void setOrder(Account order);
}
