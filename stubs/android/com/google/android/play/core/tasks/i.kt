// Stand-in for a task of Play Core's old library, which no registry here serves.
package com.google.android.play.core.tasks

/** A task made with no arguments. */
class i<ResultT>
