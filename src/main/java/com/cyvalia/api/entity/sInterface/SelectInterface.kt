/*
 * Implementers must expose a mutable flag recording whether they are selected.
 */
package com.cyvalia.api.entity.sInterface

interface SelectInterface {
    var selected: Boolean
}
