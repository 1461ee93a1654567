/*
 * Three-valued device lock state, where UNKNOWN covers neither locked nor unlocked.
 */
package com.lorvinor.olamoneyrest.models.enums

enum class DeviceLockStatus { LOCKED, UNLOCKED, UNKNOWN }
