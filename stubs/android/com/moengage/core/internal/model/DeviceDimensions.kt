// Stand-in for the MoEngage core SDK's screen size model, a marketing SDK that no registry serves.
package com.moengage.core.internal.model

data class DeviceDimensions(val width: Int, val height: Int)
