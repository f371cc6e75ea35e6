package bundles;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.google.common.collect.ImmutableList;

import common.Bundleable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Utilities for working with {@link Bundle Bundles} where the values are {@link Bundleable
 * Bundleables}.
 */
public final class BundleUtils {

  /**
   * This class is not instantiable; it holds static helpers only.
   */
  private BundleUtils() {}

  /**
   * Sets the bundle's classloader to the classloader of this class.
   *
   * @param bundle The {@link Bundle} whose classloader should be updated.
   */
  public static void applyClassLoader(@Nullable Bundle bundle) {
    if (bundle != null) {
      // Bundles read back later resolve their classes through this loader. A null bundle is
      // ignored.
      bundle.setClassLoader(ClassLoaderUtils.wrap(BundleUtils.class.getClassLoader()));
    }
  }

  /**
   * Returns an {@link ImmutableList} containing the {@link Bundleable.BundleCreator#fromBundle(Bundle)
   * BundleCreator.fromBundle}d deserialization result of each {@link Bundle} in the input {@code list}
   * .
   *
   * @param creator Instance creator for each item of the list.
   * @param list The bundled bundleables
   * @param <T> The type of the bundled class of the items.
   * @return a {@link ImmutableList} of objects specified by the {@link Bundle Bundles} and {@code
   *     creator}
   */
  public static <T extends Bundleable> ImmutableList<T> fromBundleList(
      Bundleable.BundleCreator<T> creator, List<Bundle> list) {
    ImmutableList.Builder<T> result = ImmutableList.builder();
    // Output order matches the list order, and an empty list gives an empty ImmutableList. A null
    // result from creator makes the builder throw.
    for (int i = 0; i < list.size(); i++) {
      // Each entry goes through BundleHelper.unwrap before the creator sees it. The sparse-array
      // variant passes entries directly.
      result.add(creator.fromBundle(BundleHelper.unwrap(list.get(i))));
    }
    return result.build();
  }

  /**
   * Returns a {@link SparseArray} by pairing the keys with the corresponding {@link
   * Bundleable.BundleCreator#fromBundle(Bundle) BundleCreator.fromBundle}d deserialization result of each {@link
   * Bundle} in the input {@code sparseArray}.
   *
   * @param creator Instance creator.
   * @param sparseArray The bundled bundleables
   * @param <T> The type of the bundled class.
   * @return a {@link SparseArray} of objects specified by the {@link Bundle Bundles} and {@code
   *     creator}
   */
  public static <T extends Bundleable> SparseArray<T> fromBundleSparseArray(
      Bundleable.BundleCreator<T> creator, SparseArray<Bundle> sparseArray) {
    // Keys are copied unchanged, and the result is presized to the input size.
    SparseArray<T> result = new SparseArray<>(sparseArray.size());
    for (int i = 0; i < sparseArray.size(); i++) {
      result.put(sparseArray.keyAt(i), creator.fromBundle(sparseArray.valueAt(i)));
    }
    return result;
  }

  /**
   * Returns an {@link ArrayList} containing {@link Bundleable#toBundle()} result of each {@link
   * Bundleable} in the input {@code list}.
   *
   * @param list The bundleable items
   * @param <T> The type of the bundled class of the items.
   * @return a {@link ArrayList} of {@link Bundle Bundles} representing the input list.
   */
  public static <T extends Bundleable> ArrayList<Bundle> toBundleList(Collection<T> list) {
    // Order follows the collection's iterator. A null item throws NullPointerException.
    ArrayList<Bundle> result = new ArrayList<>(list.size());
    for (T item : list) {
      result.add(item.toBundle());
    }
    return result;
  }

  /**
   * Returns a {@link SparseArray} by pairing the keys with the corresponding {@link
   * Bundleable#toBundle()} result of the {@link Bundleable Bundleables} in the input {@link
   * SparseArray}.
   *
   * @param sparseArray The bundleable items
   * @param <T> The type of the bundled class of the items.
   * @return a {@link SparseArray} of {@link Bundle Bundles} representing the input {@link
   *     SparseArray}.
   */
  public static <T extends Bundleable> SparseArray<Bundle> toBundleSparseArray(
      SparseArray<T> sparseArray) {
    SparseArray<Bundle> result = new SparseArray<>(sparseArray.size());
    for (int i = 0; i < sparseArray.size(); i++) {
      // A null value at any index throws NullPointerException.
      result.put(sparseArray.keyAt(i), sparseArray.valueAt(i).toBundle());
    }
    return result;
  }
}
