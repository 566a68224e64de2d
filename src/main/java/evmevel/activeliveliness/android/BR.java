/*
 * Constant ids that setVariable compares against and that DataBinderMapperImpl turns back into
 * their names.
 */
package evmevel.activeliveliness.android;

/**
 * The ids of the module's data-binding variables (the data-binding compiler's BR): _all for any
 * change of an observable, vm for the layouts' view model.
 */
public class BR {
  public static final int _all = 0;

  public static final int vm = 1;
}
