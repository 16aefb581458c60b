/* native-lib: filled by the processing work */
