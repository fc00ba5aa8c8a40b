package cl.ui.tools.tutorable.geometrypad;

class UtilitiesClosure {
}
