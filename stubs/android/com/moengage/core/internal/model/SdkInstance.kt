// Stand-in for the MoEngage core SDK's SdkInstance, a marketing SDK that no registry serves: the
// configuration and logger that one SDK instance hands to its modules.
package com.moengage.core.internal.model

import com.moengage.core.config.InitConfig
import com.moengage.core.internal.logger.Logger

class SdkInstance(
    val initConfig: InitConfig = InitConfig(),
    val logger: Logger = Logger()
)
