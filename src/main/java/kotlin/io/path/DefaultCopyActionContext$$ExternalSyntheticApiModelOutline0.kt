/*
 * Collects static factory methods that each call a single platform or JDK constructor with the
 * caller's arguments and return the new object or builder, while three methods take nothing and
 * return at once. The object keeps no state, so the methods can be called in any order.
 */
package kotlin.io.path

import android.media.MediaCodecInfo
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent
import android.security.keystore.KeyGenParameterSpec
import java.util.Comparator
import java.util.PriorityQueue

object `DefaultCopyActionContext$$ExternalSyntheticApiModelOutline0` {
  @JvmStatic
  fun m_4(): Unit {
    return
  }

  @JvmStatic
  fun `m$1`(): Unit {
    return
  }

  @JvmStatic
  fun `m$2`(): Unit {
    return
  }

  /**
   * The overloads of m differ only by parameter list, so the argument types decide which
   * constructor runs: one Int gives a TrackChangeEvent builder, three Ints a PerformancePoint.
   */
  @JvmStatic
  fun m(comparator: Comparator<Any?>): PriorityQueue<Any?> {
    // The queue orders its elements by the given comparator, not by their natural order.
    return PriorityQueue<Any?>(comparator)
  }

  @JvmStatic
  fun m(keystoreAlias: String, purposes: Int): KeyGenParameterSpec.Builder {
    // Both values pass through unchanged; purposes is the bit set of key purposes the builder
    // starts with.
    return KeyGenParameterSpec.Builder(keystoreAlias, purposes)
  }

  @JvmStatic
  fun m(trackState: Int): TrackChangeEvent.Builder {
    return TrackChangeEvent.Builder(trackState)
  }

  @JvmStatic
  fun m_3(): PlaybackStateEvent.Builder {
    return PlaybackStateEvent.Builder()
  }

  @JvmStatic
  fun m(): PlaybackMetrics.Builder {
    return PlaybackMetrics.Builder()
  }

  @JvmStatic
  fun m(width: Int, height: Int, frameRate: Int): MediaCodecInfo.VideoCapabilities.PerformancePoint {
    // Width, height and frame rate go to the constructor as given, with no range check here.
    return MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate)
  }
}
