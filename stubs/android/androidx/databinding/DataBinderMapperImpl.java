// Stand-in for the mapper the data-binding compiler generates at build time (it is in no served
// artifact): DataBindingUtil loads it by this name and finds each module's mapper through it.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.lorvinor.olamoneyrest.DataBinderMapperImpl());
    }
}
