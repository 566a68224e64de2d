/*
 * Gives the data-binding runtime one merged mapper: the constructor registers the liveness
 * module's generated mapper, and MergedDataBinderMapper answers every layout lookup through it.
 */
package androidx.databinding;

/**
 * The app's data-binding mapper, which DataBindingUtil loads by this name (the data-binding
 * compiler writes it into the app): the liveness module is the app's only part with
 * data-binding layouts.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new evmevel.activeliveliness.android.DataBinderMapperImpl());
  }
}
