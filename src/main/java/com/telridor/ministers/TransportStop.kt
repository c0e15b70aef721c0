package com.telridor.ministers

/**
 * Element type of MainViewModel.transportStops; nothing reads its members yet.
 */
class TransportStop
