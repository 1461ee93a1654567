package com.lorvinor.olamoneyrest.core.endpoints

/**
 * Endpoint for the credit consent calls; NetworkClient holds one, and no call goes through it yet.
 */
class CreditConsentEndpoint : EndpointKt()
