// Stand-in for DataFixerUpper's DynamicOps: a plain host stand-in, not the real library.
package com.mojang.serialization;

import java.util.Map;

/**
 * How values of a data format T are built and read. The stand-in needs numbers and maps only;
 * map keys are plain strings.
 */
public interface DynamicOps<T> {
    T createNumeric(Number value);

    DataResult<Number> getNumberValue(T input);

    T createMap(Map<String, T> map);

    DataResult<Map<String, T>> getMap(T input);
}
