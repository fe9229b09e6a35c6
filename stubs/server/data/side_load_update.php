Stand-in update package of the reader (version 9), served for R.string.side_load_update.
