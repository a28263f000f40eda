package androidx.databinding;

/**
 * The program's binder mapper, which DataBindingUtil creates. The library's base adapters are
 * added directly; each module of the program is added by package, and its mapper (with the
 * mappers it depends on) is loaded when a layout is not found among those already added.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        addMapper("com.ixsalia.diamond");
        addMapper("com.ixsalia.infrastructure");
        addMapper("com.ixsalia.eleme");
        addMapper("com.ixsalia.opentable");
        addMapper("com.ixsalia.payment");
        addMapper("com.ixsalia.promotion");
        addMapper("com.ixsalia.scan_order_module");
        addMapper("com.ixsalia.takeaway");
        addMapper("com.ixsalia.vip");
    }
}
