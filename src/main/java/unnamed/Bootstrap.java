package unnamed;

/** Made once when InfoCodec is first initialised. */
final class Bootstrap {
}
