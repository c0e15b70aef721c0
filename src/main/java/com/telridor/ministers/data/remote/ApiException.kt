/*
 * An IOException subtype that carries only a message, so handlers for IOException also catch it.
 */
package com.telridor.ministers.data.remote

import java.io.IOException

class ApiException(message: String) : IOException(message)
