/*
 * Builds an OkHttp CertificatePinner that accepts TLS connections to the listed hosts only when
 * the certificate chain presents a public key whose SHA-256 hash matches a pin for that host.
 */
package com.lorvinor.olamoneyrest.core.endpoints

import okhttp3.CertificatePinner

class OMCertificateUtil {

    companion object {

        private const val OFS_BASE_KEY = "sha256/r/mIkG3eEpVdm+u/ko/cwxzOMo1bk4TyHIlByibiA5E="
        private const val OFS_BASE_KEY_NEW = "sha256/uUwZgwDOxcBXrQcntwu+kYFpkiVkOaezL0WYEZ3anJc="
        private const val GENERIC_KEY = "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA="
        private const val BASE_KEY = "sha256/i7WTqTvh0OioIruIfFR4kMPnBqrS2rdiVPl/s2uC/CY="
        private const val STAGE_BASE_KEY = "sha256/RQeZkB42znUfsDIIFWIRiYEcKl7nHwNFwWCrnMMJbVc="
        /**
         * The ofs host accepts either of its two pins. The wildcard matches one subdomain level,
         * so for the ofs and stage-edge hosts OkHttp also accepts BASE_KEY alongside their own
         * pins.
         */
        @JvmStatic
        fun getCertificatePinner() = CertificatePinner.Builder()
            .add("ofs.rideapp.example", OFS_BASE_KEY,OFS_BASE_KEY_NEW)
            .add("*.rideapp.example", BASE_KEY)
            .add("stage-edge.rideapp.example", STAGE_BASE_KEY)
            .add("*.walletapp.example", GENERIC_KEY)
            .build()
    }

}
