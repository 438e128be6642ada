/*
 * Models a load result as either ready data of type T or nothing loaded.
 */
package world.respect.lib.dataloadstate

sealed class DataLoadState<T>

class DataReadyState<T>(val data: T) : DataLoadState<T>()

class NoDataLoadedState<T> : DataLoadState<T>()
