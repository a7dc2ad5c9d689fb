package com.pelnobex.campusm.fragment.beacons

import androidx.fragment.app.Fragment

/** The beacon registration screen. */
class BeaconRegisterFragment : Fragment()
