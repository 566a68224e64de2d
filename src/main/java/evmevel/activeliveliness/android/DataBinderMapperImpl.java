/*
 * Turns a layout resource id and an inflated root view into its binding. INTERNAL_LAYOUT_ID_LOOKUP
 * maps the resource id to a local number, and getDataBinder switches on that number and picks the
 * Impl class by the root's tag. The two inner lookups answer the reverse questions, tag to layout
 * id and BR id to name. collectDependencies adds the base adapters' mapper, so ids from that
 * library are resolved too.
 */
package evmevel.activeliveliness.android;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import evmevel.activeliveliness.android.databinding.LivelinessDialogCommonBindingImpl;
import evmevel.activeliveliness.android.databinding.LivelinessFragmentDetectionInstructionsBindingImpl;
import evmevel.activeliveliness.android.databinding.LivelinessFragmentDetectionInstructionsBindingSw600dpImpl;
import evmevel.activeliveliness.android.databinding.LivelinessFragmentFaceDetectionBindingImpl;
import evmevel.activeliveliness.android.databinding.LivelinessFragmentVerificationSuccessBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The module's layouts and the binding class of each: the root's tag names the layout and its
 * resource variant, as the data-binding compiler tags them ("layout/name_0").
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get answers 0 for an unknown key, so 0 means
   * the layout is not one of this module's.
   */
  private static final int LAYOUT_LIVELINESSDIALOGCOMMON = 1;

  private static final int LAYOUT_LIVELINESSFRAGMENTDETECTIONINSTRUCTIONS = 2;

  private static final int LAYOUT_LIVELINESSFRAGMENTFACEDETECTION = 3;

  private static final int LAYOUT_LIVELINESSFRAGMENTVERIFICATIONSUCCESS = 4;

  /**
   * Sized for the four layouts; its keys are R.layout ids and its values the local numbers above.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.liveliness_dialog_common, LAYOUT_LIVELINESSDIALOGCOMMON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.liveliness_fragment_detection_instructions, LAYOUT_LIVELINESSFRAGMENTDETECTIONINSTRUCTIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.liveliness_fragment_face_detection, LAYOUT_LIVELINESSFRAGMENTFACEDETECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.liveliness_fragment_verification_success, LAYOUT_LIVELINESSFRAGMENTVERIFICATIONSUCCESS);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For a layout id from another module the lookup gives 0, the if is skipped and the method
    // returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag is the only way to tell resource variants apart, so a root without one cannot be
      // bound.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_LIVELINESSDIALOGCOMMON: {
          if ("layout/liveliness_dialog_common_0".equals(tag)) {
            return new LivelinessDialogCommonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for liveliness_dialog_common is invalid. Received: " + tag);
        }
        case  LAYOUT_LIVELINESSFRAGMENTDETECTIONINSTRUCTIONS: {
          // This layout has two variants: the default tag gets
          // LivelinessFragmentDetectionInstructionsBindingImpl, the layout-sw600dp tag gets the
          // Sw600dp Impl, and any other tag throws.
          if ("layout/liveliness_fragment_detection_instructions_0".equals(tag)) {
            return new LivelinessFragmentDetectionInstructionsBindingImpl(component, view);
          }
          if ("layout-sw600dp/liveliness_fragment_detection_instructions_0".equals(tag)) {
            return new LivelinessFragmentDetectionInstructionsBindingSw600dpImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for liveliness_fragment_detection_instructions is invalid. Received: " + tag);
        }
        case  LAYOUT_LIVELINESSFRAGMENTFACEDETECTION: {
          if ("layout/liveliness_fragment_face_detection_0".equals(tag)) {
            return new LivelinessFragmentFaceDetectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for liveliness_fragment_face_detection is invalid. Received: " + tag);
        }
        case  LAYOUT_LIVELINESSFRAGMENTVERIFICATIONSUCCESS: {
          if ("layout/liveliness_fragment_verification_success_0".equals(tag)) {
            return new LivelinessFragmentVerificationSuccessBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for liveliness_fragment_verification_success is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for ids missing from the lookup; a matching id either returns a binding or
    // throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // no layout of the module has a merge root
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both give 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get gives null for any id other than _all or vm.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The data-binding library's base-adapters mapper is the only dependency listed.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * The holder classes load on first use, so their maps are built when getLayoutId or
   * convertBrIdToString is first called.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.vm, "vm");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/liveliness_dialog_common_0", R.layout.liveliness_dialog_common);
      sKeys.put("layout/liveliness_fragment_detection_instructions_0", R.layout.liveliness_fragment_detection_instructions);
      // Both variants' tags map to the one layout id, so getLayoutId cannot tell them apart;
      // getDataBinder does, by tag.
      sKeys.put("layout-sw600dp/liveliness_fragment_detection_instructions_0", R.layout.liveliness_fragment_detection_instructions);
      sKeys.put("layout/liveliness_fragment_face_detection_0", R.layout.liveliness_fragment_face_detection);
      sKeys.put("layout/liveliness_fragment_verification_success_0", R.layout.liveliness_fragment_verification_success);
    }
  }
}
