package androidx.databinding;

/**
 * The mapper DataBindingUtil creates in its static initialiser. The data-binding compiler
 * generates it per app; it merges the app's mapper, whose dependencies add the library mappers.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.torvonia.myline.DataBinderMapperImpl());
  }
}
