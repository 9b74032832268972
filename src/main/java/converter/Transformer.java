package converter;

import kotlin.reflect.KProperty;

/**
 * @param <T> The type of the value being converted.
 * @param <V> The type of the converted result.
 */
public interface Transformer<T, V> {
  /**
   * Converts value to the result type, given the target it is being converted for.
   */
  V convert(T value, KProperty<?> target);
}
