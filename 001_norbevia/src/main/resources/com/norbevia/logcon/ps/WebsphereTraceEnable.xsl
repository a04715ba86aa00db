<?xml version="1.0" encoding="UTF-8"?>
<!-- Sets the enable flag (first attribute) of the element holding traceLog to true in server.xml -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="*[traceLog]/@*[1]">
    <xsl:attribute name="{name()}">true</xsl:attribute>
  </xsl:template>
</xsl:stylesheet>
