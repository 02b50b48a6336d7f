package unnamed;

/** Made once when ConfigCodec is first initialised. */
final class ConfigCodecInit {
}
