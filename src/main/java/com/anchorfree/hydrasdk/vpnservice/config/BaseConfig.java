/*
 * Declares an empty, package-private abstract base type with no members.
 */
package com.anchorfree.hydrasdk.vpnservice.config;

abstract class BaseConfig {
}
